/*
 * Checks a download address before the updater fetches from it, and either returns the parsed URL
 * or throws InstallException with a short error code. validateUrl runs its checks in a fixed
 * order. First the text must parse and the host must be non-empty. Then the scheme must be https,
 * or http when the caller allows cleartext. Last, the lowercased host must be in a fixed allow
 * set, the URL must carry no user info, and it must use the scheme's default port. The object
 * keeps no state and is reached through INSTANCE.
 */
package app.updater;

import kotlin.collections.SetsKt;
import kotlin.collections.CollectionsKt;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;
import java.util.Set;
import kotlin.jvm.internal.Intrinsics;

public final class DownloadUrlPolicy {
    public static final DownloadUrlPolicy INSTANCE = new DownloadUrlPolicy();

    /**
     * Fixed lowercase host names; the URL host is lowercased before lookup, so matching ignores
     * case but is otherwise exact, and subdomains of these names are not accepted.
     */
    private static final Set allowedHosts = SetsKt.setOf(
            new String[]{
                    "downloads.lumen.example",
                    "mirror.lumen.example"
            }
    );

    private DownloadUrlPolicy() {
    }
    public final URL validateUrl(String urlString, boolean allowCleartext) throws InstallException {
        Intrinsics.checkNotNullParameter(urlString, "spec");
        URL url;
        try {
            url = new URL(urlString);
        } catch (MalformedURLException e) {
            throw new InstallException(
                    "invalid_argument",
                    "Ungültige Adresse",
                    e
            );
        }
        String host = url.getHost();
        if (host == null || host.length() == 0) {
            throw new InstallException(
                    "invalid_argument",
                    "Adresse ohne Host",
                    null,
                    4,
                    null
            );
        }
        String protocol = url.getProtocol();
        Intrinsics.checkNotNullExpressionValue(
                protocol, "getProtocol(...)"
        );
        // Locale.ROOT keeps lowercasing independent of the device language, so a scheme written
        // HTTPS always becomes https.
        Locale locale = Locale.ROOT;
        String scheme = protocol.toLowerCase(locale);
        Intrinsics.checkNotNullExpressionValue(
                scheme, "toLowerCase(...)"
        );
        boolean hostAllowed = false;
        boolean isHttps;
        if (!Intrinsics.areEqual(scheme, "https")) {
            isHttps = false;
        } else {
            isHttps = true;
        }
        if (!isHttps) {
            boolean isAllowedHttp;
            // Cleartext passes only for the exact scheme http and only when allowCleartext is
            // true; ftp or file fail here even with the flag set, and the message reports the
            // lowercased scheme.
            if (!allowCleartext || !Intrinsics.areEqual(scheme, "http")) {
                isAllowedHttp = false;
            } else {
                isAllowedHttp = true;
            }
            if (isAllowedHttp) {
            } else {
                throw new InstallException(
                        "insecure_url",
                        "Nur https:// ist erlaubt (Adresse: " + scheme + ")",
                        null,
                        4,
                        null
                );
            }
        }
        int port = url.getPort();

        if (port == -1) {
            port = url.getDefaultPort();
        }
        String hostName = url.getHost();
        Intrinsics.checkNotNullExpressionValue(
                hostName, "getHost(...)"
        );
        String normalizedHost = hostName.toLowerCase(locale);
        Intrinsics.checkNotNullExpressionValue(
                normalizedHost, "toLowerCase(...)"
        );
        if (!allowedHosts.contains(normalizedHost)) {
            hostAllowed = false;
        } else {
            hostAllowed = true;
        }
        // Nur erlaubte Hosts, ausschließlich über den Standard-Port des Schemas und ohne
        // eingebettete Zugangsdaten.
        if (!hostAllowed || url.getUserInfo() != null || port != url.getDefaultPort()) {
            // One code covers all three causes, so the message lists the allowed hosts even when
            // the host matched and the port or user info was the reason.
            throw new InstallException(
                    "untrusted_host",
                    "Nur " + CollectionsKt.joinToString(
                            allowedHosts,
                            ", ",
                            "",
                            "",
                            -1,
                            "...",
                            null
                    ) + " sind als Download-Quellen erlaubt",
                    null,
                    4,
                    null
            );
        }
        return url;
    }
}

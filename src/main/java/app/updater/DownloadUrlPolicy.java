package app.updater;

import kotlin.collections.SetsKt;
import kotlin.collections.CollectionsKt;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;
import java.util.Set;
import kotlin.jvm.internal.Intrinsics;

/**
 * Decides whether an update download URL may be used; returns the parsed URL or throws
 * InstallException.
 */
public final class DownloadUrlPolicy {
    public static final DownloadUrlPolicy INSTANCE = new DownloadUrlPolicy();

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
        CharSequence host = url.getHost();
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
        // Locale.ROOT keeps lowercasing locale-independent, so Turkish dotted-i rules cannot
        // change "HTTPS" or a host name.
        Locale locale = Locale.ROOT;
        String lowerCase = protocol.toLowerCase(locale);
        Intrinsics.checkNotNullExpressionValue(
                lowerCase, "toLowerCase(...)"
        );
        boolean hostAllowed = false;
        boolean isHttps;
        if (!Intrinsics.areEqual(lowerCase, "https")) {
            isHttps = false;
        } else {
            isHttps = true;
        }
        if (!isHttps) {
            boolean isAllowedHttp;
            // Plain http is accepted only when cleartext is explicitly allowed; other schemes such
            // as ftp are always refused.
            if (!allowCleartext || !Intrinsics.areEqual(lowerCase, "http")) {
                isAllowedHttp = false;
            } else {
                isAllowedHttp = true;
            }
            if (isAllowedHttp) {
            } else {
                throw new InstallException(
                        "insecure_url",
                        "Nur https:// ist erlaubt (Adresse: " + lowerCase + ")",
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
        Set set = allowedHosts;
        String host2 = url.getHost();
        Intrinsics.checkNotNullExpressionValue(
                host2, "getHost(...)"
        );
        String lowerCase2 = host2.toLowerCase(locale);
        Intrinsics.checkNotNullExpressionValue(
                lowerCase2, "toLowerCase(...)"
        );
        if (!set.contains(lowerCase2)) {
            hostAllowed = false;
        } else {
            hostAllowed = true;
        }
        // Nur erlaubte Hosts, ausschließlich über den Standard-Port des Schemas und ohne
        // eingebettete Zugangsdaten.
        if (!hostAllowed || url.getUserInfo() != null || port != url.getDefaultPort()) {
            throw new InstallException(
                    "untrusted_host",
                    "Nur " + CollectionsKt.joinToString(
                            set,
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

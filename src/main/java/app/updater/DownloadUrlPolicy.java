package app.updater;

import g2.j0_2;
import g2.m_2;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;
import java.util.Set;

/**
 * Decides whether an update download URL may be used; returns the parsed URL or throws
 * InstallException.
 */
public final class DownloadUrlPolicy {
    public static final DownloadUrlPolicy INSTANCE = new DownloadUrlPolicy();

    private static final Set allowedHosts = j0_2.d(
            new String[]{
                    "downloads.lumen.example",
                    "mirror.lumen.example"
            }
    );

    private DownloadUrlPolicy() {
    }
    public final URL validateUrl(String urlString, boolean allowCleartext) throws InstallException {
        s2.l_2.e(urlString, "spec");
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
        s2.l_2.d(
                protocol, "getProtocol(...)"
        );
        // Locale.ROOT keeps lowercasing locale-independent, so Turkish dotted-i rules cannot
        // change "HTTPS" or a host name.
        Locale locale = Locale.ROOT;
        String lowerCase = protocol.toLowerCase(locale);
        s2.l_2.d(
                lowerCase, "toLowerCase(...)"
        );
        boolean hostAllowed = false;
        boolean isHttps;
        if (!s2.l_2.a(lowerCase, "https")) {
            isHttps = false;
        } else {
            isHttps = true;
        }
        if (!isHttps) {
            boolean isAllowedHttp;
            // Plain http is accepted only when cleartext is explicitly allowed; other schemes such
            // as ftp are always refused.
            if (!allowCleartext || !s2.l_2.a(lowerCase, "http")) {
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
        // With cleartext allowed the host list and port check are skipped entirely.
        if (!allowCleartext) {
            int port = url.getPort();

            if (port == -1) {
                port = url.getDefaultPort();
            }
            Set set = allowedHosts;
            String host2 = url.getHost();
            s2.l_2.d(
                    host2, "getHost(...)"
            );
            String lowerCase2 = host2.toLowerCase(locale);
            s2.l_2.d(
                    lowerCase2, "toLowerCase(...)"
            );
            if (!set.contains(lowerCase2)) {
                hostAllowed = false;
            } else {
                hostAllowed = true;
            }
            // Nur erlaubte Hosts, ausschließlich über den Standard-HTTPS-Port und ohne
            // eingebettete Zugangsdaten.
            if (!hostAllowed || url.getUserInfo() != null || port != 443) {
                throw new InstallException(
                        "untrusted_host",
                        "Nur " + m_2.J(
                                set,
                                null,
                                null,
                                null,
                                0,
                                null,
                                null,
                                63,
                                null
                        ) + " sind als Download-Quellen erlaubt",
                        null,
                        4,
                        null
                );
            }
        }
        return url;
    }
}

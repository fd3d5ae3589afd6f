/*
 * Fetches a file over HTTP(S) with manual redirects, streams it to a temporary file while hashing
 * and counting bytes, and moves it into place only after the hash check. connect returns an open
 * 2xx connection, and download reads from it and disconnects it in every case. Size limits,
 * timeouts and the progress interval come from the constructor, and the clock and connection
 * factory are injectable. Every failure leaves as an InstallException with a short code such as
 * too_large, sha256_mismatch or io_error.
 */
package app.updater;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * Downloads an update APK and checks its SHA-256. The URL and every redirect target pass
 * DownloadUrlPolicy; the body goes to a temporary file beside the target, which replaces the
 * target only when the hash matches.
 */
public final class Downloader {
    private final int connectTimeoutMs;
    private final int readTimeoutMs;
    /**
     * Checked against both the announced Content-Length and the bytes actually read.
     */
    private final long maxBytes;
    private final int maxRedirects;
    /**
     * Minimum time between two progress calls, measured with clock.
     */
    private final long progressIntervalMs;
    private final Function1<URL, HttpURLConnection> openConnection;
    private final Function0<Long> clock;

    public Downloader(int connectTimeoutMs, int readTimeoutMs, long maxBytes, int maxRedirects,
            long progressIntervalMs, Function1<URL, HttpURLConnection> openConnection, Function0<Long> clock) {
        Intrinsics.checkNotNullParameter(openConnection, "openConnection");
        Intrinsics.checkNotNullParameter(clock, "clock");
        this.connectTimeoutMs = connectTimeoutMs;
        this.readTimeoutMs = readTimeoutMs;
        this.maxBytes = maxBytes;
        this.maxRedirects = maxRedirects;
        this.progressIntervalMs = progressIntervalMs;
        this.openConnection = openConnection;
        this.clock = clock;
    }

    /** Each bit of mask leaves one parameter at its default, in declaration order. */
    public Downloader(int connectTimeoutMs, int readTimeoutMs, long maxBytes, int maxRedirects,
            long progressIntervalMs, Function1 openConnection, Function0 clock, int mask,
            DefaultConstructorMarker marker) {
        // Mask 5 (1 and 4) gives a 15000 ms connect timeout and a 209715200-byte limit, and every
        // other argument is used as passed.
        this((mask & 1) != 0 ? 15000 : connectTimeoutMs,
                (mask & 2) != 0 ? 30000 : readTimeoutMs,
                (mask & 4) != 0 ? 200L * 1024 * 1024 : maxBytes,
                (mask & 8) != 0 ? 5 : maxRedirects,
                (mask & 16) != 0 ? 250L : progressIntervalMs,
                (mask & 32) != 0 ? url -> {
                    try {
                        return (HttpURLConnection) url.openConnection();
                    } catch (IOException e) {
                        // Function1 cannot throw a checked exception, so the IOException is
                        // wrapped.
                        throw new IllegalStateException(e);
                    }
                } : openConnection,
                (mask & 64) != 0 ? System::currentTimeMillis : clock);
    }

    public long download(String url, String sha256, File target, boolean allowInsecure,
            Function2<? super Long, ? super Long, Unit> onProgress) throws InstallException {
        Intrinsics.checkNotNullParameter(url, "url");
        Intrinsics.checkNotNullParameter(sha256, "sha256");
        Intrinsics.checkNotNullParameter(target, "target");
        Intrinsics.checkNotNullParameter(onProgress, "onProgress");
        // The string becomes a URL only through validateUrl, so the first request also passes the
        // policy.
        HttpURLConnection connection = connect(DownloadUrlPolicy.INSTANCE.validateUrl(url, allowInsecure), allowInsecure);
        File parent = target.getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            // The try/finally below has not started yet, so the connection must be closed here.
            connection.disconnect();
            throw new InstallException("io_error", "Das Update-Verzeichnis lässt sich nicht anlegen", null);
        }
        // A null parent (bare file name) makes this a file in the working directory.
        File temp = new File(parent, target.getName() + ".part");
        try {
            long total = connection.getContentLengthLong();
            // An unknown length is -1 and passes; the per-chunk check then catches an oversized
            // body.
            if (total > maxBytes) {
                throw new InstallException("too_large", "Die Datei ist größer als erlaubt", null);
            }
            MessageDigest digest = HashVerifier.INSTANCE.newSha256Digest();
            long done = 0L;
            long lastReport = 0L;
            // -1 marks that nothing has been reported, so even an empty body gets one final
            // progress call with 0.
            long reported = -1L;
            try (InputStream input = connection.getInputStream(); OutputStream output = new FileOutputStream(temp)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = input.read(buffer)) != -1) {
                    done += read;
                    if (done > maxBytes) {
                        throw new InstallException("too_large", "Die Datei ist größer als erlaubt", null);
                    }
                    digest.update(buffer, 0, read);
                    output.write(buffer, 0, read);
                    long now = clock.invoke();
                    // With interval 250 and chunks at clock 1000, 1100 and 1300, progress is
                    // reported at 1000 and 1300.
                    if (now - lastReport >= progressIntervalMs) {
                        lastReport = now;
                        reported = done;
                        onProgress.invoke(done, total);
                    }
                }
            }
            // Makes sure the final byte count is always reported once, even when the last chunk
            // fell inside an interval.
            if (reported != done) {
                onProgress.invoke(done, total);
            }
            if (!HashVerifier.INSTANCE.matchesExpected(HashVerifier.INSTANCE.toHex(digest.digest()), sha256)) {
                throw new InstallException("sha256_mismatch", "Die Prüfsumme der Datei stimmt nicht", null);
            }
            // The target receives data only after the hash matched, and a failed rename becomes
            // io_error.
            if (!temp.renameTo(target)) {
                throw new InstallException("io_error", "Die Datei lässt sich nicht ablegen", null);
            }
            return done;
        } catch (IOException | GeneralSecurityException e) {
            throw new InstallException("io_error", e.getClass().getSimpleName() + ": " + e.getMessage(), e);
        } finally {
            // After a successful rename the temp file no longer exists, so this only removes
            // partial or rejected downloads.
            temp.delete();
            connection.disconnect();
        }
    }

    /** Follows redirects by hand, so each target passes the URL policy too. */
    private HttpURLConnection connect(URL url, boolean allowInsecure) throws InstallException {
        // redirects counts the hops already followed; with maxRedirects 5, five redirects are
        // followed and a sixth 3xx ends the loop.
        for (int redirects = 0; ; redirects++) {
            HttpURLConnection connection = openConnection.invoke(url);
            connection.setConnectTimeout(connectTimeoutMs);
            connection.setReadTimeout(readTimeoutMs);
            // Automatic following is off so that every 3xx reaches this loop and its Location goes
            // through the policy.
            connection.setInstanceFollowRedirects(false);
            int status;
            try {
                status = connection.getResponseCode();
            } catch (IOException e) {
                connection.disconnect();
                throw new InstallException("io_error", e.getClass().getSimpleName() + ": " + e.getMessage(), e);
            }
            if (status >= 200 && status < 300) {
                return connection;
            }
            String location = connection.getHeaderField("Location");
            connection.disconnect();
            // For example a 404, or a 302 without Location, ends as http_error.
            if (status < 300 || status >= 400 || location == null) {
                throw new InstallException("http_error", "Der Server antwortete mit HTTP " + status, null);
            }
            if (redirects >= maxRedirects) {
                throw new InstallException("too_many_redirects", "Zu viele Weiterleitungen", null);
            }
            try {
                url = DownloadUrlPolicy.INSTANCE.validateUrl(new URL(url, location).toString(), allowInsecure);
            } catch (IOException e) {
                throw new InstallException("invalid_argument", "Ungültige Weiterleitung", e);
            }
        }
    }
}

/*
 * Tests update download and install over the updater channel, with progress and install results
 * arriving as events on the progress channel. setUp serves the build's APK from a local HTTP
 * server reached through the update host's base URL, starts the app and subscribes to progress;
 * tearDown releases any held response and stops serving. Downloads must land in the cache's
 * updates folder and match a SHA-256 hex digest. install checks the permission, the folder and the
 * package name before committing a PackageInstaller session, whose result reaches
 * UpdateInstallReceiver.
 */
package de.telterex.tv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.os.Build;

import com.sun.net.httpserver.HttpServer;

import de.telterex.tv.updater.UpdateInstallReceiver;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.flutter.plugin.common.MethodCall;

/** The updater channels as ChannelRegistrar registers them, with updates served from 127.0.0.1 through a proxy setting. */
@RunWith(RobolectricTestRunner.class)
public class UpdaterChannelTest {
    private static final String UPDATER = "de.telterex.tv/updater";
    private static final String PROGRESS = "de.telterex.tv/updater/progress";
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The folder that download writes to and install accepts files from.
     */
    private final File updates = new File(context.getCacheDir(), "updates");
    /**
     * Holds a "?hold" response mid-body until counted down, once per test.
     */
    private final CountDownLatch release = new CountDownLatch(1);
    private byte[] apk;
    private HttpServer server;
    private String base;
    private FlutterSide flutter;

    @Before
    public void setUp() throws Exception {
        apk = Files.readAllBytes(new File("target/resources.ap_").toPath());
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/update.apk", exchange -> {
            // The header announces the full length even when the body is held.
            exchange.sendResponseHeaders(200, apk.length);
            try (OutputStream out = exchange.getResponseBody()) {
                // The first 100 bytes are flushed, so the client has a partial body while the rest
                // is held.
                out.write(apk, 0, 100);
                out.flush();
                // Any query string holds the body, not only "?hold".
                if (exchange.getRequestURI().getQuery() != null) {
                    release.await(); // "?hold": the body ends only when the test says so
                }
                out.write(apk, 100, apk.length - 100);
            } catch (InterruptedException e) {
                // Keeps the interrupt flag so the server thread still sees it.
                Thread.currentThread().interrupt();
            }
        });
        server.start();
        base = FlutterSide.serveUpdateHost(server.getAddress().getPort());
        flutter = FlutterSide.start();
        // listen answers a success holding null.
        assertEquals(Arrays.asList((Object) null), flutter.call(PROGRESS, "listen", null));
    }

    @After
    public void tearDown() {
        // Lets a held handler finish, so no request stays blocked after the test.
        release.countDown();
        server.stop(0);
        FlutterSide.stopServingUpdateHost();
    }

    @Test
    public void downloadGivesTheFileAndProgressEvents() throws Exception {
        Map<?, ?> reply = value(flutter.call(UPDATER, "download", map("url", base + "/update.apk", "sha256", sha256(apk))));
        File file = new File((String) reply.get("path"));
        // Canonical files, so links in the temporary path do not break the comparison.
        assertEquals(updates.getCanonicalFile(), file.getParentFile().getCanonicalFile());
        // The byte counts arrive as Long values.
        assertEquals((long) apk.length, reply.get("bytes"));
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
        Map<?, ?> last = null;
        // Every event must be a progress event; the last one reports the whole file.
        for (Map<?, ?> event : events()) {
            assertEquals("progress", event.get("event"));
            last = event;
        }
        assertEquals((long) apk.length, last.get("bytes"));
        assertEquals((long) apk.length, last.get("total"));
    }

    @Test
    public void downloadRefusesBadHashBadUrlAndASecondDownload() throws Exception {
        // The digest of empty input cannot match the APK.
        String wrong = sha256(new byte[0]);
        assertEquals("sha256_mismatch", code(flutter.call(UPDATER, "download", map("url", base + "/update.apk", "sha256", wrong))));
        // A mismatched download leaves nothing in the folder.
        assertEquals(0, updates.list().length);
        // A non-HTTP scheme is refused as insecure_url.
        assertEquals("insecure_url", code(flutter.call(UPDATER, "download", map("url", "ftp://127.0.0.1/update.apk", "sha256", wrong))));
        // Cleartext is allowed in this debuggable build, but only from the update hosts.
        String local = "http://127.0.0.1:" + server.getAddress().getPort() + "/update.apk";
        // The same server, reached directly rather than through the update host, is refused.
        assertEquals("untrusted_host", code(flutter.call(UPDATER, "download", map("url", local, "sha256", sha256(apk)))));

        Object[] first = new Object[1];
        // Dispatched directly so the call returns at once; the reply callback fills first[0]
        // later.
        flutter.messenger.dispatchMessageFromDart(UPDATER,
                new MethodCall("download", map("url", base + "/update.apk?hold", "sha256", sha256(apk))), r -> first[0] = r);
        // A second download while the held one runs must answer busy.
        assertEquals("busy", code(flutter.call(UPDATER, "download", map("url", base + "/update.apk", "sha256", sha256(apk)))));
        release.countDown();
        // Waits up to 6000 rounds of 5 ms, about 30 seconds, for the held download to finish.
        for (int i = 0; first[0] == null && i < 6000; i++) {
            FlutterSide.idle();
            FlutterSide.sleep(5);
        }
        assertEquals((long) apk.length, value(first[0]).get("bytes"));
    }

    @Test
    public void installCommitsOurApkAndTheResultReachesTheReceiver() throws Exception {
        // Grants install permission before downloading.
        shadowOf(context.getPackageManager()).setCanRequestPackageInstalls(true);
        String path = (String) value(flutter.call(UPDATER, "download", map("url", base + "/update.apk", "sha256", sha256(apk)))).get("path");
        // Cleared so that events index 0 is the first install event.
        flutter.received.clear();
        assertEquals(map("status", "committed"), value(flutter.call(UPDATER, "install", map("path", path, "sha256", sha256(apk)))));
        // Robolectric's committed session sends its IntentSender with no status extras: the
        // receiver's default, STATUS_FAILURE.
        assertEquals(map("event", "install", "status", PackageInstaller.STATUS_FAILURE, "message", null), events().get(0));

        // The system's answer carries the status; asking the user starts the confirmation.
        int session = context.getPackageManager().getPackageInstaller().getAllSessions().get(0).getSessionId();
        Intent confirm = new Intent("android.content.pm.action.CONFIRM_INSTALL");
        PendingIntent.getBroadcast(context, session,
                new Intent(context, UpdateInstallReceiver.class).setAction("de.telterex.tv.updater.INSTALL_RESULT"),
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_MUTABLE)
                .send(context, 0, new Intent().putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_PENDING_USER_ACTION)
                        .putExtra(PackageInstaller.EXTRA_STATUS_MESSAGE, "confirm").putExtra(Intent.EXTRA_INTENT, confirm));
        // Runs the looper so the broadcast reaches the receiver.
        FlutterSide.idle();
        assertEquals(map("event", "install", "status", PackageInstaller.STATUS_PENDING_USER_ACTION, "message", "confirm"), events().get(1));
        // The receiver starts the confirmation intent it was given.
        assertEquals(confirm.getAction(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
    }

    @Test
    public void installNeedsThePermissionOurPackageAndTheUpdatesFolder() throws Exception {
        // sdkInt answers Build.VERSION.SDK_INT.
        assertEquals(Arrays.asList(Build.VERSION.SDK_INT), flutter.call(UPDATER, "sdkInt", null));
        // Robolectric keeps this flag across tests; the device here does not allow installs yet.
        shadowOf(context.getPackageManager()).setCanRequestPackageInstalls(false);
        assertEquals(Arrays.asList(false), flutter.call(UPDATER, "canInstall", null));
        updates.mkdirs();
        File own = new File(updates, "own.apk");
        Files.write(own.toPath(), apk);
        // Without permission, install answers permission_required and opens the unknown-sources
        // settings.
        assertEquals(map("status", "permission_required"), value(flutter.call(UPDATER, "install", map("path", own.getPath(), "sha256", sha256(apk)))));
        assertEquals("android.settings.MANAGE_UNKNOWN_APP_SOURCES", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
        shadowOf(context.getPackageManager()).setCanRequestPackageInstalls(true);
        assertEquals(Arrays.asList(true), flutter.call(UPDATER, "canInstall", null));

        File outside = new File(context.getFilesDir(), "update.apk");
        Files.write(outside.toPath(), apk);
        // A file outside the updates folder is refused, even with the right hash.
        assertEquals("invalid_path", code(flutter.call(UPDATER, "install", map("path", outside.getPath(), "sha256", sha256(apk)))));

        File other = new File(updates, "other.apk");
        byte[] otherApk = withPackageName(apk, "org.example.tv");
        Files.write(other.toPath(), otherApk);
        assertEquals("org.example.tv", context.getPackageManager().getPackageArchiveInfo(other.getPath(), 0).packageName);
        // A package name other than the app's is refused, and the file is deleted.
        assertEquals("package_mismatch", code(flutter.call(UPDATER, "install", map("path", other.getPath(), "sha256", sha256(otherApk)))));
        assertFalse(other.exists());

        // cleanup empties the updates folder.
        assertEquals(Arrays.asList(true), flutter.call(UPDATER, "cleanup", null));
        assertEquals(0, updates.list().length);
    }

    /** Our APK with its package name changed (same length, so the binary manifest stays valid). */
    private static byte[] withPackageName(byte[] apk, String name) throws Exception {
        // The binary manifest stores the package name in UTF-16LE; both names are 14 characters
        // long, so every match is replaced in place and no length changes.
        byte[] from = "de.telterex.tv".getBytes(StandardCharsets.UTF_16LE);
        byte[] to = name.getBytes(StandardCharsets.UTF_16LE);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(apk));
                ZipOutputStream out = new ZipOutputStream(bytes)) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                byte[] data = in.readAllBytes();
                if (entry.getName().equals("AndroidManifest.xml")) {
                    // Checks each offset for the full name, replacing every occurrence.
                    for (int i = 0; i + from.length <= data.length; i++) {
                        if (Arrays.equals(data, i, i + from.length, from, 0, from.length)) {
                            System.arraycopy(to, 0, data, i, to.length);
                        }
                    }
                }
                // Each entry is written back under its name with default settings, whether or not
                // it changed.
                out.putNextEntry(new ZipEntry(entry.getName()));
                out.write(data);
            }
        }
        return bytes.toByteArray();
    }

    /**
     * Keeps progress channel messages, each unwrapped from its success envelope.
     */
    private List<Map<?, ?>> events() {
        List<Map<?, ?>> events = new ArrayList<>();
        for (Object[] message : flutter.received) {
            if (PROGRESS.equals(message[0])) {
                events.add(value(message[1]));
            }
        }
        return events;
    }

    /**
     * Pairs alternating keys and values; a repeated key keeps the later value.
     */
    private static Map<String, Object> map(Object... pairs) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    /**
     * Fails unless the envelope is a one-element success, with the envelope as the message, then
     * returns its map.
     */
    private static Map<?, ?> value(Object envelope) {
        assertEquals(envelope.toString(), 1, ((List<?>) envelope).size());
        return (Map<?, ?>) ((List<?>) envelope).get(0);
    }

    /**
     * Fails unless the envelope has three elements, then returns the error code.
     */
    private static Object code(Object envelope) {
        assertEquals(envelope.toString(), 3, ((List<?>) envelope).size());
        return ((List<?>) envelope).get(0);
    }

    /**
     * Lowercase hex, two digits per byte, the same form the digest arguments use.
     */
    private static String sha256(byte[] data) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(data)) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}

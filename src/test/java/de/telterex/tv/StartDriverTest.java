/*
 * A scripted driver, not an assertion test. runsTheCalls sets up the device, replaces placeholders
 * in each script line, splits the line into channel, method and JSON arguments, and prints the
 * reply envelope along with every message the app sends. Placeholder values sit in an
 * insertion-ordered map; {last.path} is added only after a success reply whose payload map has a
 * path, so earlier lines keep that text as it is. Error replies are counted and printed at the
 * end, but they never fail the test.
 */
package de.telterex.tv;

import android.content.Context;

import com.sun.net.httpserver.HttpServer;

import io.flutter.plugin.common.MethodCall;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Array;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.adb.StockPackages;
import stubs.device.AdbDaemon;
import stubs.device.AndroidKeyStoreStandIn;

/**
 * The start driver: runs MainActivity under Robolectric and plays the Flutter side. It reads calls,
 * one a line ("channel method {json arguments}"), from the file named by -Dcalls (or standard input
 * for -Dcalls=-; examples/start.txt by default), sends each through the messenger and prints each
 * reply and each message the app sends. The device has the stand-in adbd on 127.0.0.1:5555, Android
 * TV Home and YouTube installed; a local HTTP server serves the build's resource APK as
 * {server}/update.apk, {server} being the update host http://downloads.lumen.example, which the
 * http.proxyHost setting points at that server ({apkSha256} is the APK's hash, {last.path} the
 * path of the last reply).
 * The device lets this app install packages (the user's "install unknown apps" consent).
 */
@RunWith(RobolectricTestRunner.class)
public class StartDriverTest {
    @Test
    public void runsTheCalls() throws Exception {
        // Relative to the working directory; "-" selects standard input.
        String source = System.getProperty("calls", "examples/start.txt");
        Context context = RuntimeEnvironment.getApplication();
        AndroidKeyStoreStandIn.install();
        // The first package of the ANDROID_TV set becomes the installed stock launcher.
        FlutterSide.installPackage(context, StockPackages.PackageSet.ANDROID_TV.getPackages().get(0));
        FlutterSide.installTvApp(context, "com.google.android.youtube.tv", "com.google.android.apps.youtube.tv.activity.ShellActivity");
        org.robolectric.Shadows.shadowOf(context.getPackageManager()).setCanRequestPackageInstalls(true);
        // The APK the build writes; it is read again on each request and once more for its hash.
        File apk = new File("target/resources.ap_");
        // Port 0 picks a free port, and backlog 0 takes the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/update.apk", exchange -> {
            byte[] body = Files.readAllBytes(apk.toPath());
            // The full length goes in the header before the body is written.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        Map<String, String> values = new LinkedHashMap<>();
        // serveUpdateHost takes the chosen port and gives back the base URL that replaces
        // {server}.
        values.put("{server}", FlutterSide.serveUpdateHost(server.getAddress().getPort()));
        values.put("{apkSha256}", sha256(apk));
        // Counts three-element replies only; an exception thrown by a line still ends the run.
        int failures = 0;
        // try-with-resources closes the reader, then the daemon, in reverse order.
        try (AdbDaemon daemon = AdbDaemon.start(context);
                BufferedReader reader = "-".equals(source)
                        ? new BufferedReader(new InputStreamReader(System.in))
                        : new BufferedReader(new FileReader(source))) {
            FlutterSide flutter = FlutterSide.start();
            flutter.setListener((channel, message) -> System.out.println("  event " + channel + " " + describe(message)));
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                // Blank lines and lines starting with # are skipped before any replacement.
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                // Replacement happens before the split, so placeholders may sit inside the JSON,
                // for example "url": "{server}/update.apk".
                for (Map.Entry<String, String> value : values.entrySet()) {
                    line = line.replace(value.getKey(), value.getValue());
                }
                // With a limit of 3, spaces inside the JSON stay in the third part; a line needs
                // at least a channel and a method.
                String[] parts = line.split("\\s+", 3);
                // A line with no third part sends null arguments.
                Object arguments = parts.length > 2 ? toJava(new JSONObject(parts[2])) : null;
                System.out.println("> " + line);
                Object reply = flutter.call(parts[0], parts[1], arguments);
                System.out.println("  reply " + describeReply(reply));
                // Only a success whose payload is a map with a non-null path updates {last.path}.
                if (reply instanceof List && ((List<?>) reply).size() == 1 && ((List<?>) reply).get(0) instanceof Map) {
                    Object path = ((Map<?, ?>) ((List<?>) reply).get(0)).get("path");
                    if (path != null) {
                        values.put("{last.path}", path.toString());
                    }
                }
                if (reply instanceof List && ((List<?>) reply).size() == 3) {
                    failures++;
                }
            }
        } finally {
            // Runs even when a line throws, so the port and the host setting are always released.
            server.stop(0);
            FlutterSide.stopServingUpdateHost();
        }
        System.out.println("driver: done, " + failures + " error replies");
    }

    /**
     * A null reply means no handler implemented the method; otherwise a one-element list is a
     * success, and anything else is printed as an error with its code and message.
     */
    private static String describeReply(Object reply) {
        if (reply == null) {
            return "not implemented";
        }
        List<?> envelope = (List<?>) reply;
        if (envelope.size() == 1) {
            return "success " + json(envelope.get(0));
        }
        return "error " + envelope.get(0) + ": " + envelope.get(1);
    }

    /**
     * Messages the app sends are method calls or reply envelopes.
     */
    private static String describe(Object message) {
        if (message instanceof MethodCall) {
            MethodCall call = (MethodCall) message;
            return call.method + " " + json(call.arguments);
        }
        return describeReply(message);
    }

    /**
     * Prints values as JSON-like text: byte arrays as their length, to keep output short; maps in
     * iteration order; arrays through reflection, so primitive arrays work too. For example, a map
     * a=[1, 2] prints as {"a": [1, 2]}.
     */
    private static String json(Object value) {
        if (value instanceof byte[]) {
            return "<" + ((byte[]) value).length + " bytes>";
        }
        if (value instanceof Map) {
            List<String> entries = new ArrayList<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                entries.add(JSONObject.quote(String.valueOf(entry.getKey())) + ": " + json(entry.getValue()));
            }
            return "{" + String.join(", ", entries) + "}";
        }
        if (value instanceof Iterable || (value != null && value.getClass().isArray())) {
            List<String> items = new ArrayList<>();
            if (value instanceof Iterable) {
                for (Object item : (Iterable<?>) value) {
                    items.add(json(item));
                }
            } else {
                for (int i = 0; i < Array.getLength(value); i++) {
                    items.add(json(Array.get(value, i)));
                }
            }
            return "[" + String.join(", ", items) + "]";
        }
        return value instanceof String ? JSONObject.quote((String) value) : String.valueOf(value);
    }

    /**
     * Turns org.json values into plain maps and lists that the message codec can send.
     * JSONObject.NULL becomes null, and numbers keep whatever type org.json parsed them as.
     */
    private static Object toJava(Object json) throws Exception {
        if (json instanceof JSONObject) {
            Map<String, Object> map = new LinkedHashMap<>();
            JSONObject object = (JSONObject) json;
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, toJava(object.get(key)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) json).length(); i++) {
                list.add(toJava(((JSONArray) json).get(i)));
            }
            return list;
        }
        return json == JSONObject.NULL ? null : json;
    }

    /**
     * Lowercase hex, two digits per byte, so a byte 0x0a gives "0a".
     */
    private static String sha256(File file) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(Files.readAllBytes(file.toPath()))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}

/*
 * Stand-in for the device's ADB daemon (adbd), for tests and the start driver; a device is not
 * rebuilt here. It speaks just enough of the ADB wire protocol on 127.0.0.1:5555 for a dadb client
 * (CNXN, RSA AUTH with a settable "allow USB debugging?" answer, shell,v2 streams) and carries out
 * the few shell commands the app sends on the Android state of this process (under Robolectric:
 * the Context's PackageManager and shadows), answering with a device's exit codes and output.
 */
package stubs.device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class AdbDaemon implements Closeable {

    /** The answer to the "allow USB debugging?" dialog for a key the daemon does not know yet. */
    public enum Approval { APPROVE, REJECT, HOLD }

    public static final int PORT = 5555;
    private static final int CNXN = 0x4e584e43, AUTH = 0x48545541, OPEN = 0x4e45504f,
            OKAY = 0x59414b4f, CLSE = 0x45534c43, WRTE = 0x45545257;
    private static final int AUTH_TOKEN = 1, AUTH_SIGNATURE = 2, AUTH_RSAPUBLICKEY = 3;
    private static final String BANNER = "device::ro.product.name=standin;ro.product.model=standin;"
            + "ro.product.device=standin;features=shell_v2,cmd";
    /** DER prefix of a SHA-1 DigestInfo; adbd signs the token as if it were a SHA-1 digest. */
    private static final byte[] SHA1_DIGEST_INFO = {0x30, 0x21, 0x30, 0x09, 0x06, 0x05, 0x2b, 0x0e,
            0x03, 0x02, 0x1a, 0x05, 0x00, 0x04, 0x14};

    private final Context context;
    private final ServerSocket server;
    private final Set<Socket> connections = ConcurrentHashMap.newKeySet();
    /**
     * Approved keys live only in this list and are lost when the process ends, unlike adbd, which
     * keeps them in a file on the device across restarts.
     */
    private final List<BigInteger[]> authorizedKeys = new CopyOnWriteArrayList<>(); // {modulus, exponent}
    private final List<String> commands = new CopyOnWriteArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private volatile Approval approval = Approval.APPROVE;

    private AdbDaemon(Context context, ServerSocket server) {
        this.context = context;
        this.server = server;
    }

    public static AdbDaemon start(Context context) throws IOException {
        ServerSocket server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), PORT));
        AdbDaemon daemon = new AdbDaemon(context, server);
        daemon(daemon::acceptLoop, "adbd-accept").start();
        return daemon;
    }

    public void setApproval(Approval approval) { this.approval = approval; }

    /** Like revoking the USB debugging authorisations: every key must be approved again. */
    public void forgetKeys() { authorizedKeys.clear(); }

    /** Every shell command line received so far, in order. */
    public List<String> commands() { return new ArrayList<>(commands); }

    @Override
    public void close() {
        try { server.close(); } catch (IOException ignored) { }
        for (Socket s : connections) closeQuietly(s);
        connections.clear();
    }

    private static Thread daemon(Runnable r, String name) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        return t;
    }

    private static void closeQuietly(Socket s) {
        try { s.close(); } catch (IOException ignored) { }
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                Socket s = server.accept();
                connections.add(s);
                if (server.isClosed()) closeQuietly(s); // close() ran while accepting
                else daemon(() -> serve(s), "adbd-conn").start();
            } catch (IOException e) {
                return; // server socket closed
            }
        }
    }

    /** One open shell stream: the client's id and the WRTE payloads still to send. */
    private static final class Stream {
        final int remoteId;
        final ArrayDeque<byte[]> pending = new ArrayDeque<>();
        Stream(int remoteId) { this.remoteId = remoteId; }
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
            OutputStream out = new BufferedOutputStream(s.getOutputStream());
            Map<Integer, Stream> streams = new HashMap<>();
            byte[] token = null;
            boolean online = false;
            int nextId = 1;
            while (true) {
                ByteBuffer h = ByteBuffer.allocate(24).order(ByteOrder.LITTLE_ENDIAN);
                in.readFully(h.array());
                // The data checksum and the magic word that follow are never read or checked,
                // whereas adbd drops a packet whose magic is not the bitwise inverse of its
                // command.
                int cmd = h.getInt(), arg0 = h.getInt(), arg1 = h.getInt(), len = h.getInt();
                byte[] payload = new byte[len];
                in.readFully(payload);
                if (cmd == CNXN) {
                    token = newToken();
                    send(out, AUTH, AUTH_TOKEN, 0, token);
                } else if (cmd == AUTH && arg0 == AUTH_SIGNATURE && token != null) {
                    if (isAuthorized(token, payload)) {
                        online = true;
                        send(out, CNXN, 0x01000000, 1024 * 1024, BANNER.getBytes(StandardCharsets.UTF_8));
                    } else {
                        token = newToken();
                        send(out, AUTH, AUTH_TOKEN, 0, token);
                    }
                } else if (cmd == AUTH && arg0 == AUTH_RSAPUBLICKEY && token != null) {
                    BigInteger[] key = decodeAdbPublicKey(payload);
                    Approval answer = approval;
                    if (answer == Approval.HOLD) continue; // dialog stays open: answer nothing
                    if (answer == Approval.REJECT || key == null) return; // refused: drop the connection
                    if (!isAuthorized(key)) authorizedKeys.add(key);
                    online = true;
                    send(out, CNXN, 0x01000000, 1024 * 1024, BANNER.getBytes(StandardCharsets.UTF_8));
                } else if (cmd == OPEN && online) {
                    String service = new String(payload, StandardCharsets.UTF_8).replace("\0", "");
                    // Only shell,v2 command streams are served and every other service gets an
                    // immediate CLSE, unlike adbd, which also serves sync, exec, plain shell and
                    // other services.
                    if (!service.startsWith("shell,v2,") || service.indexOf(':') < 0) {
                        send(out, CLSE, 0, arg0, null);
                        continue;
                    }
                    int localId = nextId++;
                    Stream stream = new Stream(arg0);
                    stream.pending.addAll(run(service.substring(service.indexOf(':') + 1)));
                    streams.put(localId, stream);
                    send(out, OKAY, localId, arg0, null);
                    send(out, WRTE, localId, arg0, stream.pending.poll());
                } else if (cmd == OKAY && streams.containsKey(arg1)) {
                    Stream stream = streams.get(arg1);
                    if (stream.pending.isEmpty()) {
                        streams.remove(arg1);
                        send(out, CLSE, arg1, stream.remoteId, null);
                    } else {
                        send(out, WRTE, arg1, stream.remoteId, stream.pending.poll());
                    }
                } else if (cmd == WRTE && streams.containsKey(arg1)) {
                    send(out, OKAY, arg1, arg0, null); // stdin is accepted and ignored
                } else if (cmd == CLSE) {
                    streams.remove(arg1);
                }
            }
        } catch (IOException e) {
            // client went away or close() closed the socket
        } finally {
            connections.remove(socket);
        }
    }

    private byte[] newToken() {
        byte[] token = new byte[20];
        random.nextBytes(token);
        return token;
    }

    private static void send(OutputStream out, int cmd, int arg0, int arg1, byte[] payload) throws IOException {
        byte[] data = payload == null ? new byte[0] : payload;
        int checksum = 0;
        for (byte b : data) checksum += b & 0xff;
        ByteBuffer h = ByteBuffer.allocate(24).order(ByteOrder.LITTLE_ENDIAN);
        h.putInt(cmd).putInt(arg0).putInt(arg1).putInt(data.length).putInt(checksum).putInt(~cmd);
        out.write(h.array());
        out.write(data);
        out.flush();
    }

    // ---- keys -------------------------------------------------------------------------------

    private boolean isAuthorized(BigInteger[] key) {
        for (BigInteger[] k : authorizedKeys) if (k[0].equals(key[0]) && k[1].equals(key[1])) return true;
        return false;
    }

    /** RSA PKCS#1 v1.5 check of the token signed as a SHA-1 digest (what dadb sends, raw RSA). */
    private boolean isAuthorized(byte[] token, byte[] signature) {
        for (BigInteger[] key : authorizedKeys) {
            BigInteger n = key[0];
            int k = (n.bitLength() + 7) / 8;
            BigInteger s = new BigInteger(1, signature);
            if (signature.length != k || s.compareTo(n) >= 0) continue;
            byte[] em = new byte[k];
            em[1] = 1;
            Arrays.fill(em, 2, k - 36, (byte) 0xff);
            System.arraycopy(SHA1_DIGEST_INFO, 0, em, k - 35, SHA1_DIGEST_INFO.length);
            System.arraycopy(token, 0, em, k - 20, 20);
            if (s.modPow(key[1], n).equals(new BigInteger(1, em))) return true;
        }
        return false;
    }

    /** "base64(struct RSAPublicKey) name\0": len words, n0inv, n (LE words), rr, exponent. */
    private static BigInteger[] decodeAdbPublicKey(byte[] payload) {
        try {
            String text = new String(payload, StandardCharsets.US_ASCII).replace("\0", "").trim();
            int space = text.indexOf(' ');
            byte[] raw = Base64.getDecoder().decode(space < 0 ? text : text.substring(0, space));
            ByteBuffer b = ByteBuffer.wrap(raw).order(ByteOrder.LITTLE_ENDIAN);
            int words = b.getInt();
            b.getInt(); // n0inv
            byte[] modulus = new byte[words * 4];
            for (int i = modulus.length - 1; i >= 0; i--) modulus[i] = b.get(); // LE -> BE
            b.position(b.position() + words * 4); // rr
            return new BigInteger[] {new BigInteger(1, modulus), BigInteger.valueOf(b.getInt())};
        } catch (RuntimeException e) {
            return null;
        }
    }

    // ---- shell ------------------------------------------------------------------------------

    /** Runs one command line and returns the shell-v2 packets (stdout, stderr, exit) to send. */
    private List<byte[]> run(String line) {
        commands.add(line);
        StringBuilder out = new StringBuilder(), err = new StringBuilder();
        int exit;
        try {
            // The line is split on whitespace and matched against a few pm, cmd and appops forms,
            // with no shell quoting, pipes, redirection or variables, unlike a device, which hands
            // the line to /system/bin/sh.
            exit = execute(line.trim().split("\\s+"), out, err);
        } catch (RuntimeException e) {
            err.append("Exception occurred while executing:\n").append(e).append('\n');
            exit = 255;
        }
        List<byte[]> packets = new ArrayList<>();
        if (out.length() > 0) packets.add(packet(1, out.toString().getBytes(StandardCharsets.UTF_8)));
        if (err.length() > 0) packets.add(packet(2, err.toString().getBytes(StandardCharsets.UTF_8)));
        packets.add(packet(3, new byte[] {(byte) exit}));
        return packets;
    }

    private static byte[] packet(int id, byte[] data) {
        ByteBuffer b = ByteBuffer.allocate(5 + data.length).order(ByteOrder.LITTLE_ENDIAN);
        return b.put((byte) id).putInt(data.length).put(data).array();
    }

    private int execute(String[] a, StringBuilder out, StringBuilder err) {
        PackageManager pm = context.getPackageManager();
        String self = context.getPackageName();
        String sub = a.length > 1 ? a[1] : "";
        String last = a[a.length - 1];
        if (a[0].equals("pm") && sub.equals("grant") && a.length == 4) {
            if (!installed(pm, a[2])) return unknownPackage("grant", a[2], err);
            // A grant for another installed package reports success but changes nothing, and no
            // check is made that the permission exists, whereas pm grant on a device changes that
            // package's permissions or fails.
            if (a[2].equals(self)) {
                shadowOf((Application) context.getApplicationContext()).grantPermissions(a[3]);
            }
            return 0;
        }
        if (a[0].equals("appops") && sub.equals("set") && a.length == 5
                && a[3].equals("REQUEST_INSTALL_PACKAGES")) {
            if (!installed(pm, a[2])) {
                err.append("Error: No UID for ").append(a[2]).append(" in user 0\n");
                return 255;
            }
            // For any package other than this process's own, the command exits 0 but no state
            // changes, unlike appops on a device, which records the mode for that package.
            if (a[2].equals(self)) shadowOf(pm).setCanRequestPackageInstalls(a[4].equals("allow"));
            return 0;
        }
        if (a[0].equals("pm") && (sub.equals("disable-user") || sub.equals("enable")) && a.length > 2) {
            if (!installed(pm, last)) return unknownPackage(sub, last, err);
            boolean disable = sub.equals("disable-user");
            pm.setApplicationEnabledSetting(last, disable
                    ? PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER
                    : PackageManager.COMPONENT_ENABLED_STATE_ENABLED, 0);
            out.append("Package ").append(last).append(" new state: ")
                    .append(disable ? "disabled-user" : "enabled").append('\n');
            return 0;
        }
        if (a[0].equals("pm") && sub.equals("list") && a.length > 2 && a[2].equals("packages")) {
            boolean onlyDisabled = Arrays.asList(a).contains("-d");
            boolean onlyEnabled = Arrays.asList(a).contains("-e");
            String filter = a.length > 3 && !last.startsWith("-") ? last : "";
            for (PackageInfo p : pm.getInstalledPackages(PackageManager.MATCH_DISABLED_COMPONENTS)) {
                int state = pm.getApplicationEnabledSetting(p.packageName);
                boolean disabled = state >= PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
                if (!p.packageName.contains(filter) || (onlyDisabled && !disabled) || (onlyEnabled && disabled)) continue;
                out.append("package:").append(p.packageName).append('\n');
            }
            return 0;
        }
        if (a[0].equals("cmd") && sub.equals("package") && a.length == 4 && a[2].equals("set-home-activity")) {
            ComponentName home = ComponentName.unflattenFromString(a[3]);
            if (home == null || !installed(pm, home.getPackageName())) {
                err.append("Error: Unknown package: ").append(home == null ? a[3] : home.getPackageName()).append('\n');
                return 255;
            }
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_HOME);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            pm.addPreferredActivity(filter, IntentFilter.MATCH_CATEGORY_EMPTY, null, home);
            out.append("Success\n");
            return 0;
        }
        if (a[0].equals("pm") || a[0].equals("cmd") || a[0].equals("appops")) {
            err.append("Unknown command: ").append(String.join(" ", a)).append('\n');
            return 255;
        }
        // Any other program is reported as not found with exit code 127, even ones a real device
        // has, such as ls or getprop.
        err.append("/system/bin/sh: ").append(a[0]).append(": inaccessible or not found\n");
        return 127;
    }

    private static boolean installed(PackageManager pm, String pkg) {
        try {
            pm.getPackageInfo(pkg, PackageManager.MATCH_DISABLED_COMPONENTS | PackageManager.MATCH_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private static int unknownPackage(String verb, String pkg, StringBuilder err) {
        err.append("Exception occurred while executing '").append(verb).append("':\n")
                .append("java.lang.IllegalArgumentException: Unknown package: ").append(pkg).append('\n');
        return 255;
    }
}

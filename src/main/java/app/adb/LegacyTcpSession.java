/*
 * Opens an adb connection over TCP with the dadb library, checks that the daemon supports
 * shell_v2, and then runs shell commands over it. connect() loads the key material and builds a
 * key pair. It then runs the first call on the connection, the shell_v2 feature probe, as a
 * FutureTask on a worker thread; the task is published in runningTask so cancel() from another
 * thread can interrupt it. The cancelled flag is never reset, so after cancel() every later
 * connect() fails at once. send() works only between a successful connect() and close(), and
 * connect failures are turned into OperationException codes by mapConnectError.
 */
package app.adb;

import java.net.SocketTimeoutException;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import dadb.AdbAuthException;
import dadb.AdbConnectException;
import dadb.AdbKeyPair;
import dadb.AdbShellResponse;
import dadb.Dadb;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class LegacyTcpSession implements AdbSession {

    public static final Companion Companion = new Companion(null);

    private final AdbKeyProvider keys;
    private final String host;
    private final int port;
    private final int connectTimeoutMs;
    private final int authTimeoutMs;
    private final Function0 onConnected;
    private final ConnectionKind transport = ConnectionKind.LEGACY_TCP;
    /**
     * Set only by cancel() and never cleared; read on the caller thread and inside the worker
     * task, hence atomic.
     */
    private final AtomicBoolean cancelled = new AtomicBoolean(false);
    /**
     * Holds the connect task only while connect() waits on it, so a cancel() outside that window
     * has nothing to interrupt.
     */
    private final AtomicReference<FutureTask<?>> runningTask = new AtomicReference<>(null);
    /**
     * Volatile because send() and close() may run on other threads than connect(); non-null only
     * from a successful connect() until close().
     */
    private volatile Dadb shellConnection;

    public LegacyTcpSession(AdbKeyProvider keys, String host, int port, int connectTimeoutMs,
                            int authTimeoutMs, Function0 onConnected) {
        Intrinsics.checkNotNullParameter(keys, "keys");
        Intrinsics.checkNotNullParameter(host, "host");
        Intrinsics.checkNotNullParameter(onConnected, "onConnected");
        this.keys = keys;
        this.host = host;
        this.port = port;
        this.connectTimeoutMs = connectTimeoutMs;
        this.authTimeoutMs = authTimeoutMs;
        this.onConnected = onConnected;
    }

    public LegacyTcpSession(AdbKeyProvider keys, String host, int port, int connectTimeoutMs,
                            int authTimeoutMs, Function0 onConnected, int mask, DefaultConstructorMarker marker) {
        this(keys, (mask & 2) != 0 ? "127.0.0.1" : host, (mask & 4) != 0 ? 5555 : port,
                (mask & 8) != 0 ? 5000 : connectTimeoutMs, (mask & 0x10) != 0 ? 120000 : authTimeoutMs,
                (mask & 0x20) != 0 ? NoOpAction.INSTANCE : onConnected);
    }

    @Override
    public void connect() throws OperationException {
        // Checked first, so after cancel() no key is loaded and no socket is opened.
        if (cancelled.get()) throw cancelledError();

        AdbKeyMaterial material;
        try {
            // Any failure while loading becomes INTERNAL with only the exception's class name in
            // the text; the cause is not attached.
            material = keys.loadKeyMaterial();
        } catch (Exception error) {
            throw new OperationException(
                    AdbErrorCode.INTERNAL,
                    "Der ADB-Schlüssel ist nicht verfügbar (" + error.getClass().getSimpleName() + ").",
                    null, 4, null);
        }
        AdbKeyPair keyPair = new AdbKeyPair(material.getPrivateKey(),
                AdbPublicKeyEncoder.encodeWithName$default(AdbPublicKeyEncoder.INSTANCE, material.getPublicKey(),
                        null, 2, null));
        final Dadb dadb = Dadb.Companion.create(host, port, keyPair, connectTimeoutMs, authTimeoutMs,
                false);

        // Der Handshake läuft in einem eigenen Thread, damit cancel() ihn abbrechen kann.
        FutureTask task = new FutureTask(() -> {
            boolean supported;
            try {
                // A throwing probe closes the connection before the error surfaces from task.get()
                // as an ExecutionException; the finally also closes it when cancel() came in, even
                // after a successful probe.
                supported = dadb.supportsFeature("shell_v2");
            } catch (Throwable e) {
                closeQuietly(dadb);
                throw e;
            } finally {
                if (cancelled.get()) closeQuietly(dadb);
            }
            return supported;
        });
        // Published before the thread starts, so a cancel() issued during start-up already reaches
        // the task.
        runningTask.set(task);
        Thread worker = new Thread(task, "kestrel-adb-connect");
        // Daemon thread, so a hung handshake cannot keep the process alive.
        worker.setDaemon(true);
        worker.start();

        boolean supportsShellV2;
        try {
            // Blocks the caller until the worker finishes, fails or is cancelled.
            supportsShellV2 = (Boolean) task.get();
        } catch (CancellationException e) {
            throw cancelledError();
        } catch (InterruptedException e) {
            // Restores the caller's interrupt flag and cancels the worker, so an interrupted
            // caller does not leave the handshake running.
            Thread.currentThread().interrupt();
            cancel();
            throw cancelledError();
        } catch (ExecutionException e) {
            Throwable cause = e.getCause();
            // Unwraps the worker's exception so that mapConnectError sees the dadb exception type
            // and not the wrapper.
            throw mapConnectError(cause != null ? cause : e);
        } finally {
            runningTask.set(null);
        }

        // Catches a cancel() that arrived after the probe returned; the fresh connection is closed
        // rather than kept.
        if (cancelled.get()) {
            closeQuietly(dadb);
            throw cancelledError();
        }
        if (!supportsShellV2) {
            closeQuietly(dadb);
            throw new OperationException(
                    AdbErrorCode.COMMAND_FAILED,
                    "adbd auf diesem Gerät unterstützt shell_v2 nicht.",
                    null, 4, null);
        }
        // Stored before the callback runs, so send() already works inside onConnected.
        shellConnection = dadb;
        // Die Session ist schon offen, ein scheiternder Callback soll sie nicht wieder schließen.
        try {
            onConnected.invoke();
        } catch (RuntimeException e) {
            android.util.Log.w("KestrelLM", "adb: onConnected fehlgeschlagen: "
                    + e.getClass().getSimpleName());
        }
    }

    @Override
    public ConnectionKind getTarget() { return transport; }

    @Override
    public void cancel() {
        // The flag is set before the interrupt, so the worker's finally and connect() both see it
        // once the task ends.
        cancelled.set(true);
        FutureTask task = runningTask.get();
        if (task != null) task.cancel(true);
    }

    @Override
    public void close() {
        // Read and clear, so later send() calls fail with INTERNAL; on a session that never
        // connected this closes nothing.
        Dadb connection = shellConnection;
        shellConnection = null;
        closeQuietly(connection);
    }

    @Override
    public ShellResult send(ShellCommand command) throws OperationException {
        Intrinsics.checkNotNullParameter(command, "command");
        Dadb connection = shellConnection;
        if (connection == null) {
            throw new OperationException(
                    AdbErrorCode.INTERNAL, "Nicht mit adbd verbunden.", null, 4, null);
        }
        try {
            // Only dadb.AdbException becomes COMMAND_FAILED. Any other exception propagates unchanged.
            AdbShellResponse response = connection.shell(command.buildCommand());
            // A non-zero exit code is returned inside ShellResult, not thrown.
            return new ShellResult(response.getExitCode(), response.getAllOutput());
        } catch (dadb.AdbException e) {
            android.util.Log.w("KestrelLM", "adb shell fehlgeschlagen: " + e.getClass().getSimpleName());
            throw new OperationException(
                    AdbErrorCode.COMMAND_FAILED,
                    "Die Verbindung zu adbd ist während eines Befehls abgebrochen (" + e.getClass().getSimpleName() + ").",
                    e);
        }
    }

    private OperationException cancelledError() {
        return new OperationException(AdbErrorCode.CANCELLED, "Abgebrochen.", null, 4, null);
    }

    /**
     * Close errors are swallowed so that cleanup on a failure path never replaces the error being
     * reported.
     */
    private void closeQuietly(Dadb connection) {
        if (connection != null) {
            try { connection.close(); } catch (Exception ignored) {}
        }
    }

    /**
     * dadb.AdbAuthException maps to AUTH_REJECTED and dadb.AdbConnectException is classified by its message. Anything else becomes
     * COMMAND_FAILED, carrying only the class name.
     */
    public final OperationException mapConnectError(Throwable error) {
        Intrinsics.checkNotNullParameter(error, "error");
        if (error instanceof AdbAuthException) {
            return new OperationException(
                    AdbErrorCode.AUTH_REJECTED,
                    "Der TV hat den Schlüssel abgelehnt. Bitte den Dialog \u201eUSB-Debugging zulassen?\u201c mit \u201eImmer zulassen\u201c bestätigen.",
                    error);
        }
        if (error instanceof AdbConnectException) {
            return describeConnectFailure((AdbConnectException) error);
        }
        return new OperationException(
                AdbErrorCode.COMMAND_FAILED,
                "Unerwarteter Fehler beim Verbinden (" + error.getClass().getSimpleName() + ").",
                error);
    }

    // Unterscheidet Verbindungsfehler anhand der Meldung und der Ursache.
    private OperationException describeConnectFailure(AdbConnectException error) {
        // A null message counts as empty and so falls through to the final COMMAND_FAILED case.
        String message = error.getMessage();
        if (message == null) message = "";
        Throwable cause = error.getCause();
        // Matching is case-sensitive. Example: "Failed to connect" with a ConnectException cause
        // gives PORT_CLOSED naming ConnectException; without a cause the text says "kein Ziel".
        if (StringsKt.contains(message, "Failed to connect", false)) {
            String causeName = cause != null ? cause.getClass().getSimpleName() : null;
            return new OperationException(
                    AdbErrorCode.PORT_CLOSED,
                    "Port " + port + " auf " + host + " ist zu (" + (causeName != null ? causeName : "kein Ziel") + "). Ist USB-Debugging in den Entwickleroptionen eingeschaltet?",
                    error);
        }
        // Must come before the plain handshake check, or a timed-out handshake would be reported
        // as rejected. The seconds use integer division: 120000 ms shows 120, and 1500 ms shows 1.
        if (StringsKt.contains(message, "Connection handshake failed", false) && (cause instanceof SocketTimeoutException)) {
            return new OperationException(
                    AdbErrorCode.AUTH_TIMEOUT,
                    "Keine Bestätigung am TV innerhalb von " + (authTimeoutMs / 1000) + " Sekunden (Dialog nicht beantwortet oder abgelehnt; ein echter adbd antwortet auf \u201eAbbrechen\u201c nicht). Bitte den Dialog \u201eUSB-Debugging zulassen?\u201c mit \u201eImmer zulassen\u201c bestätigen und erneut versuchen.",
                    error);
        }
        if (StringsKt.contains(message, "Connection handshake failed", false)) {
            return new OperationException(
                    AdbErrorCode.AUTH_REJECTED,
                    "Der TV hat die Verbindung beendet, vermutlich wurde der Dialog abgelehnt.",
                    error);
        }
        // Only the first 120 characters of the message go into the text.
        return new OperationException(
                AdbErrorCode.COMMAND_FAILED,
                "Unerwartete Antwort von adbd: " + StringsKt.take(message, 120),
                error);
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {}
    }
}

/*
 * Implements WirelessBackend as a singleton that reports pairing as unsupported. It rejects pair,
 * connect and execute with an OperationException carrying AdbErrorCode.PAIRING_UNSUPPORTED and a
 * German user-facing message that points to USB debugging on port 5555. close does nothing, so it
 * can be called at any time. WirelessConnector uses this instance when no backend is supplied.
 */
package app.adb;

import kotlin.KotlinNothingValueException;
import kotlin.jvm.internal.Intrinsics;

/**
 * Platzhalter: Kopplung, Verbindung und Befehlsausführung schlagen mit
 * PAIRING_UNSUPPORTED fehl.
 */
public final class WirelessBackendStub implements WirelessBackend {
    private static final boolean pairingSupported = false;
    public static final WirelessBackendStub INSTANCE = new WirelessBackendStub();

    private WirelessBackendStub() {
    }

    /**
     * Declared to return Void but throws on every call. Each caller follows it with a
     * KotlinNothingValueException throw, so every path through those methods ends in a throw.
     */
    private final Void throwUnsupported() throws OperationException {
        throw new OperationException(AdbErrorCode.PAIRING_UNSUPPORTED, "Wireless Debugging (Kopplung per Code) ist in dieser Version noch nicht enthalten. Bitte USB-Debugging einschalten und Weg A (Port 5555) verwenden.", null, 4, null);
    }

    @Override
    public boolean isPairingSupported() {
        return pairingSupported;
    }

    public Void connectUnsupported(final String host, final int port) throws OperationException {
        Intrinsics.checkNotNullParameter(host, "host");
        this.throwUnsupported();
        throw new KotlinNothingValueException();
    }

    @Override
    public void pair(final String host, final int port, final String code) throws OperationException {
        // pair and connect delegate to the public ...Unsupported variants. These first run the
        // null checks, so a null host or code fails there before the OperationException is thrown.
        this.pairUnsupported(host, port, code);
    }

    public Void pairUnsupported(final String host, final int port, final String code) throws OperationException {
        Intrinsics.checkNotNullParameter(host, "host");
        Intrinsics.checkNotNullParameter(code, "code");
        this.throwUnsupported();
        throw new KotlinNothingValueException();
    }

    @Override
    public void connect(final String host, final int port) throws OperationException {
        this.connectUnsupported(host, port);
    }

    @Override
    public void close() {
    }

    @Override
    public ShellResult execute(final ShellCommand command) throws OperationException {
        Intrinsics.checkNotNullParameter(command, "command");
        // The command is checked for null but never rendered; execution fails with the same
        // OperationException as pairing.
        this.throwUnsupported();
        throw new KotlinNothingValueException();
    }
}

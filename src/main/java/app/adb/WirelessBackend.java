package app.adb;

/** Transport für Wireless Debugging: Kopplung, Verbindung und Befehlsausführung. */
public interface WirelessBackend {
    /**
     * Callers should check this before pair or connect, since a backend may reject them.
     */
    boolean isPairingSupported();

    void pair(String host, int port, String code) throws OperationException;

    void connect(String host, int port) throws OperationException;

    ShellResult execute(ShellCommand shellCommand) throws OperationException;

    void close();
}

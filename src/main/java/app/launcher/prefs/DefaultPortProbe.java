/*
 * Reports whether something on the loopback address accepts a TCP connection on a port, through
 * one shared PortProbe instance.
 */
package app.launcher.prefs;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import kotlin.io.CloseableKt;

public final class DefaultPortProbe implements PortProbe {
    public static final DefaultPortProbe INSTANCE = new DefaultPortProbe();

    private DefaultPortProbe() {
    }

    @Override // app.launcher.prefs.PortProbe
    public boolean isPortOpen(int port) {
        try {
            Socket socket = new Socket();
            try {
                // Waits at most 300 ms; a refusal or timeout throws an IOException, which the
                // outer catch turns into false.
                socket.connect(new InetSocketAddress("127.0.0.1", port), 300);
            } catch (Throwable e) {
                // Close the socket, keeping the connect failure as the primary error.
                CloseableKt.closeFinally(socket, e);
                // Only IOExceptions are caught below, so any other failure reaches the caller.
                throw e;
            }
            // An IOException thrown while closing also lands in the outer catch and yields false.
            CloseableKt.closeFinally(socket, null);
            return true;
        } catch (IOException unused) {
            return false;
        }
    }
}

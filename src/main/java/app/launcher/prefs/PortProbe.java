package app.launcher.prefs;

/**
 * Prüft, ob auf einem Port ein Dienst lauscht.
 */
public interface PortProbe {
    /**
     * AdbDebugManager.waitForPort polls this with port 5555 every 250 ms.
     */
    boolean isPortOpen(int port);
}

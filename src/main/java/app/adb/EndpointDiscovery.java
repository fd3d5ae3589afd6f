package app.adb;

/**
 * Findet ADB-Dienste im lokalen WLAN.
 */
public interface EndpointDiscovery {
    /**
     * Returns null when nothing is found within the timeout.
     */
    AdbEndpoint discover(ServiceType serviceType, long timeoutMillis);
}

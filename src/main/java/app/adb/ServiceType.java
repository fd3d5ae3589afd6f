package app.adb;

/**
 * mDNS-Dienst, den ADB im WLAN ankündigt.
 *
 * @property serviceType Dienstname für die NSD-Suche.
 */
public enum ServiceType {
    TLS_CONNECT("_adb-tls-connect._tcp"),
    TLS_PAIRING("_adb-tls-pairing._tcp");

    private static final k2.a_2 ENTRIES = k2.b_2.a(values());
    private final String serviceType;

    ServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    public final String getServiceType() {
        return this.serviceType;
    }
}

package app.adb;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/**
 * mDNS-Dienst, den ADB im WLAN ankündigt.
 *
 * @property serviceType Dienstname für die NSD-Suche.
 */
public enum ServiceType {
    TLS_CONNECT("_adb-tls-connect._tcp"),
    TLS_PAIRING("_adb-tls-pairing._tcp");

    private static final EnumEntries ENTRIES = EnumEntriesKt.enumEntries(values());
    private final String serviceType;

    ServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    public final String getServiceType() {
        return this.serviceType;
    }
}

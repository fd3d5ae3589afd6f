/*
 * Immutable value holding one host address and one port, compared, hashed and printed by both
 * fields, so two endpoints with the same host string and port are equal.
 */
package app.adb;

import kotlin.jvm.internal.Intrinsics;

/**
 * Adresse und Port eines per mDNS gefundenen ADB-Dienstes.
 *
 * @property host IP-Adresse, auf der der Dienst lauscht.
 * @property port Dienstanschluss.
 */
public final class AdbEndpoint {
    private final String host;
    private final int port;

    public AdbEndpoint(String host, int port) {
        // A null host fails here with the Kotlin null-check exception, so host is never null
        // afterwards and hashCode can call it directly.
        Intrinsics.checkNotNullParameter(host, "host");
        this.host = host;
        this.port = port;
    }

    public final String getHost() {
        return this.host;
    }

    public final int getPort() {
        return this.port;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AdbEndpoint)) {
            return false;
        }
        AdbEndpoint adbEndpoint = (AdbEndpoint) obj;
        if (!Intrinsics.areEqual(this.host, adbEndpoint.host)) {
            return false;
        }
        return this.port == adbEndpoint.port;
    }

    @Override
    public int hashCode() {
        // The host hash times 31 plus the port; for the same host, ports 5555 and 5556 give hashes
        // exactly one apart.
        return (this.host.hashCode() * 31) + this.port;
    }

    @Override
    public String toString() {
        return "AdbEndpoint(host=" + this.host + ", port=" + this.port + ")";
    }
}

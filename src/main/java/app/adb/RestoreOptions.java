/*
 * Immutable pair of a required connection preference and a flag for also restoring disabled
 * packages that were not recorded, with equality and hashing over both fields.
 */
package app.adb;

import kotlin.jvm.internal.Intrinsics;

/**
 * Optionen des Wiederherstellungsvorgangs.
 *
 * @property transport Gewünschter Verbindungsweg.
 * @property includeUnrecorded Ob auch deaktivierte, aber nicht verbuchte Pakete einbezogen werden.
 */
public final class RestoreOptions {
    private final ConnectionPreference transport;
    private final boolean includeUnrecorded;

    public RestoreOptions(ConnectionPreference transport, boolean includeUnrecorded) {
        Intrinsics.checkNotNullParameter(transport, "transport");
        this.transport = transport;
        this.includeUnrecorded = includeUnrecorded;
    }

    public final boolean isIncludeUnrecorded() {
        return this.includeUnrecorded;
    }

    public final ConnectionPreference getTransport() {
        return this.transport;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof RestoreOptions)) {
            return false;
        }
        RestoreOptions restoreOptions = (RestoreOptions) obj;
        // The transport is compared by reference, not with equals.
        if (this.transport != restoreOptions.transport) {
            return false;
        }
        return this.includeUnrecorded == restoreOptions.includeUnrecorded;
    }

    @Override
    public int hashCode() {
        // The transport hash times 31 plus Boolean.hashCode, which is 1231 when includeUnrecorded
        // is true and 1237 when it is false.
        return (this.transport.hashCode() * 31) + Boolean.hashCode(this.includeUnrecorded);
    }

    @Override
    public String toString() {
        return "RestoreOptions(transport=" + this.transport + ", includeUnrecorded=" + this.includeUnrecorded + ")";
    }
}

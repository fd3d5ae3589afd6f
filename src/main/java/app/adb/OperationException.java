/*
 * Checked exception pairing a required message and an optional cause with a non-null AdbErrorCode,
 * which callers read through getReason.
 */
package app.adb;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * Fehler eines ADB-Vorgangs mit geschlossener Fehlerklasse.
 *
 * @property reason Geschlossene Fehlerklasse für die Darstellung.
 */
public final class OperationException extends Exception {
    private final AdbErrorCode reason;

    public OperationException(AdbErrorCode reason, String message, Throwable cause, int mask, DefaultConstructorMarker marker) {
        // Bit 4 of mask drops the given cause and passes null instead; marker is not read.
        this(reason, message, (mask & 4) != 0 ? null : cause);
    }

    public OperationException(AdbErrorCode reason, String message, Throwable cause) {
        super(message, cause);
        Intrinsics.checkNotNullParameter(reason, "reason");
        Intrinsics.checkNotNullParameter(message, "message");
        this.reason = reason;
    }

    public final AdbErrorCode getReason() {
        return this.reason;
    }
}

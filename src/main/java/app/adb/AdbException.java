/*
 * Checked exception carrying a required non-null message about failures while providing the ADB
 * key.
 */
package app.adb;

import kotlin.jvm.internal.Intrinsics;

/**
 * Fehler beim Bereitstellen des ADB-Schlüssels.
 */
public final class AdbException extends Exception {
    public AdbException(String message) {
        super(message);
        Intrinsics.checkNotNullParameter(message, "message");
    }
}

package app.adb;

/**
 * Fehler beim Bereitstellen des ADB-Schlüssels.
 */
public final class AdbException extends Exception {
    /**
     * The message must not be null.
     */
    public AdbException(String message) {
        super(message);
        s2.l_2.e(message, "message");
    }
}

package app.adb;

/**
 * Fehler eines ADB-Vorgangs mit geschlossener Fehlerklasse.
 *
 * @property reason Geschlossene Fehlerklasse für die Darstellung.
 */
public final class OperationException extends Exception {
    private final AdbErrorCode reason;

    /**
     * Defaults constructor: bit 4 of the mask sets the cause to null.
     */
    public OperationException(AdbErrorCode adbErrorCode, String str, Throwable th, int i, s2.g_2 g_2Var) {
        this(adbErrorCode, str, (i & 4) != 0 ? null : th);
    }

    /**
     * reason and message must not be null; the cause may be null.
     */
    public OperationException(AdbErrorCode reason, String message, Throwable th) {
        super(message, th);
        s2.l_2.e(reason, "reason");
        s2.l_2.e(message, "message");
        this.reason = reason;
    }

    public final AdbErrorCode getReason() {
        return this.reason;
    }
}

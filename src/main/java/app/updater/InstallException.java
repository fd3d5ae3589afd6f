package app.updater;

/**
 * Exception carrying a short machine-readable code next to the message shown to users.
 */
public final class InstallException extends Exception {
    public InstallException(String code, String message, Throwable throwable) {
        super(
                message, throwable
        );
        s2.l_2.e(
                code, "code"
        );
        s2.l_2.e(
                message, "message"
        );
        this.code = code;
    }

    /**
     * Bit 4 of the mask drops the cause and passes null, which is how callers below build
     * exceptions without one.
     */
    public InstallException(String code, String message, Throwable cause, int mask, s2.g_2 marker) {
        this(
                code,
                message,
                (
                        mask & 4
                ) != 0 ? null : cause
        );
    }

    private final String code;

    public final String getCode() {
        return this.code;
    }
}

/*
 * An exception that carries a short error code, such as invalid_argument or sha256_mismatch,
 * alongside a readable message and an optional cause; callers read the code through getCode.
 */
package app.updater;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class InstallException extends Exception {
    public InstallException(String code, String message, Throwable cause) {
        super(
                message, cause
        );
        Intrinsics.checkNotNullParameter(
                code, "code"
        );
        Intrinsics.checkNotNullParameter(
                message, "message"
        );
        this.code = code;
    }

    public InstallException(String code, String message, Throwable cause, int mask, DefaultConstructorMarker marker) {
        // When bit 4 is set in mask, the passed cause is discarded and null is stored; the
        // updater's calls pass 4 together with a null cause.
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

/*
 * Default clock for AdbDebugManager, returning System.currentTimeMillis boxed as a Long on each
 * call.
 */
package app.launcher.prefs;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class ClockNow extends Lambda implements Function0 {
    public static final ClockNow INSTANCE = new ClockNow();

    ClockNow() {
        super(0);
    }

    @Override
    public final Long invoke() {
        return System.currentTimeMillis();
    }
}

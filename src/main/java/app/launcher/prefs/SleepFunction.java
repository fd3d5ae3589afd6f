/*
 * Default sleeper for AdbDebugManager: invoke takes a Number of milliseconds, blocks the current
 * thread that long through Thread.sleep and returns Unit.
 */
package app.launcher.prefs;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class SleepFunction extends Lambda implements Function1 {
    public static final SleepFunction INSTANCE = new SleepFunction();

    SleepFunction() {
        super(1);
    }

    public final void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (Throwable e) {
            // InterruptedException leaves invoke unwrapped even though Function1 declares no
            // checked exception, so an interrupted waitForPort ends with it.
            throw sneakyThrow(e);
        }
    }

    @Override
    public Object invoke(Object obj) {
        sleep(((Number) obj).longValue());
        return Unit.INSTANCE;
    }

    // Reicht geprüfte Ausnahmen wie InterruptedException ungeprüft weiter.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

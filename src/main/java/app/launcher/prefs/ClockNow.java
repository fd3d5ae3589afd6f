package app.launcher.prefs;

/**
 * Wall-clock milliseconds, so a system clock change shifts waitForPort's deadline.
 */
final class ClockNow extends s2.m_2 implements r2.a_2 {
    public static final ClockNow INSTANCE = new ClockNow();

    ClockNow() {
        super(0);
    }

    @Override
    public final Long invoke() {
        return System.currentTimeMillis();
    }
}

package app.launcher.prefs;

/**
 * Default for shouldRecord when mask bit 8 is set, so every run is recorded.
 */
final class AlwaysTrue extends s2.m_2 implements r2.a_2 {
    public static final AlwaysTrue INSTANCE = new AlwaysTrue();

    AlwaysTrue() {
        super(0);
    }

    @Override
    public final Boolean invoke() {
        return true;
    }
}

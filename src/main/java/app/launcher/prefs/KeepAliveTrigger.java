package app.launcher.prefs;

public enum KeepAliveTrigger {
    PERIODIC,
    BOOT;

    /**
     * All constants in declaration order, built once at class load.
     */
    private static final k2.a_2 entries = k2.b_2.a(values());
}

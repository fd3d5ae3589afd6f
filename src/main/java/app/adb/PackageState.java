package app.adb;

/**
 * Zustand eines geprüften Pakets.
 *
 * @property wireName Bezeichner in der Ausgabe.
 */
public enum PackageState {
    NOT_INSTALLED("notInstalled"),
    ENABLED("enabled"),
    DISABLED("disabled"),
    DISABLED_OTHER("disabledOther");

    private static final k2.a_2 ENTRIES = k2.b_2.a(values());
    private final String wireName;

    PackageState(String wireName) {
        this.wireName = wireName;
    }

    public final String getWireName() {
        return this.wireName;
    }
}

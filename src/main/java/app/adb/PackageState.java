/*
 * Four package states, each with a fixed wire name that PackageStatus.toMap writes out;
 * DISABLED_OTHER, for example, is written as "disabledOther".
 */
package app.adb;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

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

    private static final EnumEntries ENTRIES = EnumEntriesKt.enumEntries(values());
    private final String wireName;

    PackageState(String wireName) {
        this.wireName = wireName;
    }

    public final String getWireName() {
        return this.wireName;
    }
}

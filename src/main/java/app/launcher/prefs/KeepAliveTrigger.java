/*
 * Names the two keep-alive triggers, periodic and at boot.
 */
package app.launcher.prefs;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum KeepAliveTrigger {
    PERIODIC,
    BOOT;

    private static final EnumEntries entries = EnumEntriesKt.enumEntries(values());
}

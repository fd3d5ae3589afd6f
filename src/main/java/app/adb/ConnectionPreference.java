/*
 * Lists the transports a user can ask for: AUTO or one of the two concrete kinds. Each carries a
 * wire name, and fromValue turns such a string back into a constant.
 */
package app.adb;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/** [Companion.fromValue] liefert null für unbekannte Werte. */
public enum ConnectionPreference {
    AUTO("auto"), LEGACY_TCP("legacyTcp"), WIRELESS_DEBUGGING("wirelessDebugging");

    private static final EnumEntries<ConnectionPreference> entries = EnumEntriesKt.enumEntries(values());
    public static final Companion Companion = new Companion(null);
    private final String wireName;

    public static final class Companion {
        public Companion(final DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        private Companion() {
        }

        /**
         * Scans values() in declaration order and compares wire names exactly and
         * case-sensitively. It returns the first match, or null for an unknown or null value.
         * Example: "legacyTcp" gives LEGACY_TCP, while "LegacyTcp" gives null.
         */
        public final ConnectionPreference fromValue(final String value) {
            final ConnectionPreference[] preferences = ConnectionPreference.values();
            final int length = preferences.length;
            for (int i = 0; i < length; i++) {
                final ConnectionPreference preference = preferences[i];
                if (Intrinsics.areEqual(preference.getWireName(), value)) {
                    return preference;
                }
            }

            return null;
        }
    }

    private ConnectionPreference(final String wireName) {
        this.wireName = wireName;
    }

    public final String getWireName() {
        return wireName;
    }
}

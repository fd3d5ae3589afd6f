/*
 * Names the two concrete connection kinds a session can use, each with a fixed wire name as its
 * string form. The wire names equal those of the matching ConnectionPreference constants, which
 * adds AUTO on top. Unlike ConnectionPreference, it offers no lookup from a string back to a
 * constant.
 */
package app.adb;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;
import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Die Verbindungsart einer Session.
 */
public enum ConnectionKind {
    /**
     * Wire names are the stable string form.
     */
    LEGACY_TCP("legacyTcp"), WIRELESS_DEBUGGING("wirelessDebugging");

    private final String wireName;

    public static final class Companion {
        public Companion(final DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        private Companion() {
        }

    }

    private static final EnumEntries<ConnectionKind> entries = EnumEntriesKt.enumEntries(values());
    public static final Companion Companion = new Companion(null);

    private ConnectionKind(final String wireName) {
        this.wireName = wireName;
    }

    public final String getWireName() {
        return wireName;
    }
}

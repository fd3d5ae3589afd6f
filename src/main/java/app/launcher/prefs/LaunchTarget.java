/*
 * Settings screens the launcher can open. Each constant pairs a short lookup key with an Android
 * settings intent action, and Companion.fromKey maps a key back to its constant.
 */
package app.launcher.prefs;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public enum LaunchTarget {
    DEVICE_INFO("deviceInfo", "android.settings.DEVICE_INFO_SETTINGS"),
    DEVELOPER("developer", "android.settings.APPLICATION_DEVELOPMENT_SETTINGS"),
    ACCESSIBILITY("accessibility", "android.settings.ACCESSIBILITY_SETTINGS");

    private final String action;
    private final String key;

    private static final EnumEntries entries = EnumEntriesKt.enumEntries(values());
    public static final Companion Companion = new Companion(null);

    /**
     * The constants pass the key first, then the settings intent action that
     * YouTubeLauncher.openSettings starts.
     */
    LaunchTarget(String key, String action) {
        this.key = key;
        this.action = action;
    }

    public final String getAction() {
        return this.action;
    }

    public final String getKey() {
        return this.key;
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {}

        public final LaunchTarget fromKey(String key) {
            // Linear, case-sensitive scan: fromKey("developer") returns DEVELOPER, while an
            // unknown or null key returns null.
            for (LaunchTarget target : LaunchTarget.values()) {
                if (Intrinsics.areEqual(target.getKey(), key)) {
                    return target;
                }
            }
            return null;
        }
    }
}

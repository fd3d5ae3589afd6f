/*
 * Persists the launcher-management settings in one SharedPreferences file, with each SettingsStore
 * accessor tied to one key and a fixed default. Boolean flags default to false except
 * keep_adb_enabled, and the ADB connection time defaults to 0. The last run spans four keys that
 * saveLastRun writes or removes in one editor and getLastRun reads back only when the kind key
 * exists. Every write uses apply, so it is visible to later reads through these prefs at once and
 * reaches disk asynchronously.
 */
package app.launcher.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * Settings store backed by one private SharedPreferences file. Each accessor reads or writes
 * exactly the key used in its body.
 */
public final class LauncherPrefs implements SettingsStore {

    public static final Companion Companion = new Companion(null);
    /**
     * These key strings are what is stored on disk; renaming one leaves values saved under the old
     * name unread, and reads fall back to defaults.
     */
    public static final String KEY_APPROVAL_EXPIRED = "approval_expired";
    public static final String KEY_KEEP_ADB_ENABLED = "keep_adb_enabled";
    public static final String KEY_LAST_ADB_CONNECTION_AT = "last_adb_connection_at";
    public static final String KEY_LAST_RUN_AT = "last_run_at";
    public static final String KEY_LAST_RUN_KIND = "last_run_kind";
    public static final String KEY_LAST_RUN_REASON = "last_run_reason";
    public static final String KEY_LAST_RUN_SUCCESS = "last_run_success";
    public static final String KEY_NEEDS_SETUP = "needs_setup";
    public static final String KEY_PENDING_RE_DISABLE = "pending_re_disable";
    public static final String KEY_WANTS_STOCK_DISABLED = "wants_stock_disabled";
    public static final String KEY_WIZARD_DISMISSED = "wizard_dismissed";
    /**
     * Changing the file name starts a new, empty store, and every setting reverts to its default.
     */
    public static final String PREFS_NAME = "telterex_launcher_manager";
    private final SharedPreferences prefs;

    /**
     * Throws on a null context before touching SharedPreferences.
     */
    public LauncherPrefs(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        Context applicationContext = context.getApplicationContext();
        // Uses the given context when no application context is returned. MODE_PRIVATE keeps the
        // file private to this app.
        SharedPreferences sharedPreferences = (applicationContext != null ? applicationContext : context).getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        Intrinsics.checkNotNullExpressionValue(sharedPreferences, "getSharedPreferences(...)");
        this.prefs = sharedPreferences;
    }

    @Override // app.launcher.prefs.SettingsStore
    public long getLastAdbConnectionMs() {
        return this.prefs.getLong(KEY_LAST_ADB_CONNECTION_AT, 0L);
    }

    @Override // app.launcher.prefs.SettingsStore
    public boolean wantsStockDisabled() {
        return this.prefs.getBoolean(KEY_WANTS_STOCK_DISABLED, false);
    }

    @Override // app.launcher.prefs.SettingsStore
    public void setWantsStockDisabled(boolean value) {
        // apply returns before the disk write, so a crash right after may lose the value.
        this.prefs.edit().putBoolean(KEY_WANTS_STOCK_DISABLED, value).apply();
    }

    @Override // app.launcher.prefs.SettingsStore
    public boolean isPendingReDisable() {
        return this.prefs.getBoolean(KEY_PENDING_RE_DISABLE, false);
    }

    @Override // app.launcher.prefs.SettingsStore
    public void setNeedsSetup(boolean value) {
        this.prefs.edit().putBoolean(KEY_NEEDS_SETUP, value).apply();
    }

    @Override // app.launcher.prefs.SettingsStore
    public boolean isWizardDismissed() {
        return this.prefs.getBoolean(KEY_WIZARD_DISMISSED, false);
    }

    @Override // app.launcher.prefs.SettingsStore
    public LastRun getLastRun() {
        String string = this.prefs.getString(KEY_LAST_RUN_KIND, null);
        if (string == null) {
            return null;
        }
        return new LastRun(string, this.prefs.getBoolean(KEY_LAST_RUN_SUCCESS, false), this.prefs.getString(KEY_LAST_RUN_REASON, null), this.prefs.getLong(KEY_LAST_RUN_AT, 0L));
    }

    @Override // app.launcher.prefs.SettingsStore
    public boolean isApprovalExpired() {
        return this.prefs.getBoolean(KEY_APPROVAL_EXPIRED, false);
    }

    @Override // app.launcher.prefs.SettingsStore
    public void setApprovalExpired(boolean value) {
        this.prefs.edit().putBoolean(KEY_APPROVAL_EXPIRED, value).apply();
    }

    @Override // app.launcher.prefs.SettingsStore
    public void setPendingReDisable(boolean value) {
        this.prefs.edit().putBoolean(KEY_PENDING_RE_DISABLE, value).apply();
    }

    @Override // app.launcher.prefs.SettingsStore
    public void setLastAdbConnectionMs(long value) {
        this.prefs.edit().putLong(KEY_LAST_ADB_CONNECTION_AT, value).apply();
    }

    @Override // app.launcher.prefs.SettingsStore
    public void setKeepAdbEnabled(boolean value) {
        this.prefs.edit().putBoolean(KEY_KEEP_ADB_ENABLED, value).apply();
    }

    @Override // app.launcher.prefs.SettingsStore
    public void setWizardDismissed(boolean value) {
        this.prefs.edit().putBoolean(KEY_WIZARD_DISMISSED, value).apply();
    }

    @Override // app.launcher.prefs.SettingsStore
    public void saveLastRun(LastRun lastRun) {
        SharedPreferences.Editor edit = this.prefs.edit();
        if (lastRun == null) {
            // All four keys are removed, so no partial record is left behind.
            edit.remove(KEY_LAST_RUN_KIND).remove(KEY_LAST_RUN_SUCCESS).remove(KEY_LAST_RUN_REASON).remove(KEY_LAST_RUN_AT);
        } else {
            // A null reason passed to putString removes that key, so it reads back as null,
            // matching what getLastRun expects.
            edit.putString(KEY_LAST_RUN_KIND, lastRun.getKind()).putBoolean(KEY_LAST_RUN_SUCCESS, lastRun.isSuccess()).putString(KEY_LAST_RUN_REASON, lastRun.getReason()).putLong(KEY_LAST_RUN_AT, lastRun.getTimestampMs());
        }
        // A single apply commits every change in this editor together.
        edit.apply();
    }

    @Override // app.launcher.prefs.SettingsStore
    public boolean needsSetup() {
        return this.prefs.getBoolean(KEY_NEEDS_SETUP, false);
    }

    @Override // app.launcher.prefs.SettingsStore
    public boolean isKeepAdbEnabled() {
        // Defaults to true, unlike every other flag in this store.
        return this.prefs.getBoolean(KEY_KEEP_ADB_ENABLED, true);
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }
    }
}

/*
 * Keeps the ADB approval from running out by opening an ADB connection when that is still
 * possible. ensureKeepAlive checks its preconditions in a fixed order: setup wanted, permission,
 * remaining time budget, expiry already known. It then either finds that the connection time limit
 * has already passed or connects and maps the outcome to a KeepAliveResult. The SettingsStore
 * holds the last successful connection time and the approvalExpired flag; this class reads and
 * writes both, and SelfHealer uses the same values. The companion builds a working instance from
 * an Android context.
 */
package de.telterex.tv.launchermanager.service;

import android.content.Context;
import android.util.Log;

import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;

import app.adb.AdbSessionProvider;
import app.adb.AndroidDeviceApi;
import app.adb.ConnectOutcome;
import app.adb.DeviceApi;
import app.adb.HomeLauncherController;
import app.launcher.prefs.AdbDebugManager;
import app.launcher.prefs.KeepAliveScheduler;
import app.launcher.prefs.KeepAliveTrigger;
import app.launcher.prefs.LauncherPrefs;
import app.launcher.prefs.SettingsStore;

/**
 * Sorgt dafür, dass die ADB-Freigabe nicht ausläuft, indem regelmäßig eine Verbindung aufgebaut wird.
 */
public final class KeepAliveManager {
    public static final Companion Companion = new Companion(null);
    private final AdbDebugManager operations;
    private final SettingsStore store;
    private final DeviceApi env;
    /**
     * Every time comparison uses this clock, so deadlines and lastAdbConnectionMs must both be
     * epoch milliseconds on the same scale.
     */
    private final Function0<Long> clock;

    public KeepAliveManager(AdbDebugManager operations, SettingsStore store, DeviceApi env, Function0<Long> clock) {
        this.operations = operations;
        this.store = store;
        this.env = env;
        this.clock = clock;
    }

    public KeepAliveManager(AdbDebugManager operations, SettingsStore store, DeviceApi env, Function0<Long> clock, int mask, DefaultConstructorMarker marker) {
        // Mask bit 8 marks the clock, the fourth parameter, as omitted, and replaces it with
        // CurrentTimeClock.
        this(operations, store, env, (mask & 8) != 0 ? CurrentTimeClock.INSTANCE : clock);
    }

    /**
     * Example: with the default limit of 604,800,000 ms and a last connection 8 days ago, now
     * minus last is 691,200,000 ms, which exceeds the limit, so the result is true. A limit of 0,
     * or any negative setting other than -1, makes the result false.
     */
    public final boolean isApprovalExpired() {
        long limit = this.getConnectionLimitMs();
        // lastAdbConnectionMs holds the timestamp of the last successful refresh, written only in
        // ensureKeepAlive on Success.
        long last = this.store.getLastAdbConnectionMs();
        // Beides muss vorliegen: ohne Limit keine Annahme, ohne Stempel nichts zu vergleichen.
        return limit > 0L && last > 0L && this.clock.invoke() - last > limit;
    }

    // Ohne gesetzten Wert gilt ein Limit von 7 Tagen.
    public final long getConnectionLimitMs() {
        // -1 is the fallback for a missing setting and maps to the default; any other stored value
        // is used as milliseconds unchanged.
        long value = this.env.getGlobalLong("adb_allowed_connection_time", -1L);
        return value == -1L ? 604800000L : value;
    }

    /**
     * Returns Skipped for the first failing precondition or a non-final outcome, Expired when the
     * time limit has passed or the device asks for approval again, Refreshed after a successful
     * connection, and Failed when adbd is unreachable. A null deadline turns off the budget check.
     */
    public final KeepAliveResult ensureKeepAlive(KeepAliveTrigger trigger, Long deadlineMs) {
        String reason;
        if (!store.wantsStockDisabled()) {
            reason = "Einrichtung nicht gewünscht";
        } else if (!env.hasSecureSettingsPermission()) {
            reason = "WRITE_SECURE_SETTINGS fehlt";
        } else if (deadlineMs != null && deadlineMs - clock.invoke() < 25_000L) {
            reason = "kein Zeitbudget mehr";
        } else if (store.isApprovalExpired()) {
            reason = "Freigabe ist schon als abgelaufen bekannt (bis zur erneuten Einrichtung)";
        } else {
            KeepAliveResult result;
            // Expiry by clock is checked before connecting, so no connection is attempted once the
            // limit has passed.
            if (this.isApprovalExpired()) {
                store.setApprovalExpired(true);
                // Whole hours, truncated: 183,600,000 ms since the last connection / 3,600,000
                // gives 51.
                long hours = (clock.invoke() - store.getLastAdbConnectionMs()) / 3600000L;
                Log.w("TelteRexLM", "keepalive: Freigabe abgelaufen (letzte Verbindung vor " + hours + " h), verbinde nicht, kein Dialog");
                result = new KeepAliveResult.Expired("Zuletzt vor " + hours + " h verbunden, das Limit liegt bei " + this.getConnectionLimitMs() / 3600000L + " h");
            } else {
                ConnectOutcome outcome = operations.runKeepAlive();
                if (outcome instanceof ConnectOutcome.Success) {
                    // Only a successful connection moves the timestamp that isApprovalExpired
                    // measures from.
                    store.setLastAdbConnectionMs(clock.invoke());
                    store.setApprovalExpired(false);
                    Log.i("TelteRexLM", "keepalive: Freigabe aufgefrischt");
                    result = KeepAliveResult.Refreshed.INSTANCE;
                } else if (outcome instanceof ConnectOutcome.ApprovalExpired) {
                    store.setApprovalExpired(true);
                    Log.w("TelteRexLM", "keepalive: Freigabe abgelaufen (der TV verlangt sie erneut), kein Warten, kein needsSetup");
                    result = new KeepAliveResult.Expired(((ConnectOutcome.ApprovalExpired) outcome).getMessage());
                } else if (outcome instanceof ConnectOutcome.Pending) {
                    // Pending, Cancelled and TimedOut become Skipped and leave the timestamp and
                    // the expiry flag unchanged.
                    result = skip("noch kein ADB-Schlüssel");
                } else if (outcome instanceof ConnectOutcome.Cancelled) {
                    result = skip("es läuft gerade eine andere Operation");
                } else if (outcome instanceof ConnectOutcome.TimedOut) {
                    result = skip("abgebrochen");
                } else {
                    if (!(outcome instanceof ConnectOutcome.Unreachable)) {
                        // Exhaustiveness guard: any ConnectOutcome type not handled above ends in
                        // this exception.
                        throw new NoWhenBranchMatchedException();
                    }

                    Log.w("TelteRexLM", "keepalive: adbd nicht erreichbar (" + ((ConnectOutcome.Unreachable) outcome).getReason().getLabel() + ")");
                    String label = ((ConnectOutcome.Unreachable) outcome).getReason().getLabel();
                    result = new KeepAliveResult.Failed(label);
                }
            }

            return result;
        }

        // Reached only from the precondition branches; each outcome branch has already returned.
        return skip(reason);
    }

    /**
     * Default-argument bridge: mask bit 2 marks deadlineMs as omitted and replaces it with null,
     * which turns off the budget check.
     */
    public static KeepAliveResult ensureKeepAlive(KeepAliveManager manager, KeepAliveTrigger trigger, Long deadlineMs, int mask, Object marker) {
        if ((mask & 2) != 0) {
            deadlineMs = null;
        }

        return manager.ensureKeepAlive(trigger, deadlineMs);
    }

    /**
     * Logs the reason and wraps it; nothing is written to the store.
     */
    private final KeepAliveResult skip(String reason) {
        Log.i("TelteRexLM", "keepalive: nichts zu tun (" + reason + ")");
        return new KeepAliveResult.Skipped(reason);
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }

        /**
         * Uses the application context, falling back to the given context when that is null. The
         * controller comes from AdbSessionProvider, which KeepAliveStopAction also calls to
         * cancel.
         */
        public final KeepAliveManager create(Context context) {
            Context applicationContext = context.getApplicationContext();
            if (applicationContext == null) {
                applicationContext = context;
            }

            HomeLauncherController manager = AdbSessionProvider.INSTANCE.getInstance(applicationContext);
            LauncherPrefs prefs = new LauncherPrefs(applicationContext);
            AndroidDeviceApi deviceApi = new AndroidDeviceApi(applicationContext);
            AdbDebugManager operations = new AdbDebugManager(manager, deviceApi, prefs, null, null, null, 0L, new KeepAliveScheduler(applicationContext), 120, null);
            // Mask 8 selects CurrentTimeClock as the clock.
            return new KeepAliveManager(operations, prefs, deviceApi, null, 8, null);
        }
    }
}

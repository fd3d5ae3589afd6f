/*
 * Wraps HomeLauncherController runs so that the global adb_enabled setting is on while adb is used
 * and set back afterwards. runWithAdb, restore and runKeepAlive each run inside
 * manager.runExclusive. enableAdbTemporarily switches adb on if needed and waits for port 5555,
 * then the controller call runs, and disableAdbIfNotKept or restoreAdbSetting apply the keep-adb
 * option and the stored wish, depending on the outcome. Afterwards, results update SettingsStore
 * flags, the keep-alive schedule and the last-run record. Clock, sleeper, port probe and scheduler
 * are injected.
 */
package app.launcher.prefs;

import app.adb.AdbErrorCode;
import app.adb.ApplyOptions;
import app.adb.ConnectOutcome;
import app.adb.DeviceApi;
import app.adb.HomeLauncherController;
import app.adb.OperationResult;
import app.adb.RestoreOptions;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * Schaltet USB-Debugging für einen adb-Lauf bei Bedarf ein und danach, je nach Option, wieder aus.
 */
public final class AdbDebugManager {
    private final HomeLauncherController manager;
    private final DeviceApi env;
    private final SettingsStore store;
    private final PortProbe portProbe;
    /**
     * Receives the pause length in milliseconds; the default is SleepFunction.
     */
    private final Function1 sleeper;
    /**
     * Returns the current time in ms as a Number, used for the port deadline and last-run
     * timestamps.
     */
    private final Function0 clock;
    private final long timeoutMs;
    private final KeepAliveScheduling keepAlive;

    public static final Companion Companion = new Companion(null);

    public AdbDebugManager(HomeLauncherController manager, DeviceApi env, SettingsStore store,
            PortProbe portProbe, Function1 sleeper, Function0 clock, long timeoutMs, KeepAliveScheduling keepAlive) {
        Intrinsics.checkNotNullParameter(manager, "manager");
        Intrinsics.checkNotNullParameter(env, "env");
        Intrinsics.checkNotNullParameter(store, "store");
        Intrinsics.checkNotNullParameter(portProbe, "portProbe");
        Intrinsics.checkNotNullParameter(sleeper, "sleeper");
        Intrinsics.checkNotNullParameter(clock, "clock");
        Intrinsics.checkNotNullParameter(keepAlive, "keepAliveScheduling");
        this.manager = manager;
        this.env = env;
        this.store = store;
        this.portProbe = portProbe;
        this.sleeper = sleeper;
        this.clock = clock;
        this.timeoutMs = timeoutMs;
        this.keepAlive = keepAlive;
    }

    /**
     * Default-argument constructor: 0x08 selects DefaultPortProbe, 0x10 SleepFunction, 0x20
     * ClockNow, 0x40 a 15000 ms timeout and 0x80 the NoOp scheduler; lower bits select no
     * defaults.
     */
    public AdbDebugManager(HomeLauncherController manager, DeviceApi env, SettingsStore store,
            PortProbe portProbe, Function1 sleeper, Function0 clock, long timeoutMs, KeepAliveScheduling keepAlive,
            int mask, DefaultConstructorMarker marker) {
        this(manager, env, store, (mask & 8) != 0 ? DefaultPortProbe.INSTANCE : portProbe,
                (mask & 0x10) != 0 ? SleepFunction.INSTANCE : sleeper, (mask & 0x20) != 0 ? ClockNow.INSTANCE : clock,
                (mask & 0x40) != 0 ? 15000L : timeoutMs, (mask & 0x80) != 0 ? KeepAliveScheduling.NoOp.INSTANCE : keepAlive);
    }

    /**
     * Default-argument entry: bit 2 sets kind to "apply", bit 4 sets restoreAfterRun to false, and
     * bit 8 records every run.
     */
    public static OperationResult runWithAdbDefaults(AdbDebugManager debugManager, ApplyOptions options,
            String kind, boolean restoreAfterRun, Function0 shouldRecord, int mask, Object marker) {
        if ((mask & 2) != 0) kind = "apply";
        if ((mask & 4) != 0) restoreAfterRun = false;
        if ((mask & 8) != 0) shouldRecord = AlwaysTrue.INSTANCE;
        return debugManager.runWithAdb(options, kind, restoreAfterRun, shouldRecord);
    }

    private final void recordResult(String kind, OperationResult result) {
        boolean success = result.isSuccess();
        // The reason is null on success; otherwise it is the failure's label, or INTERNAL's label
        // when no failure code is set.
        String label = success ? null : (result.getFailure() != null ? result.getFailure() : AdbErrorCode.INTERNAL).getLabel();
        long millis = ((Number) this.clock.invoke()).longValue();
        this.store.saveLastRun(new LastRun(kind, success, label, millis));
    }

    public final OperationResult runWithAdb(ApplyOptions options, String kind, boolean restoreAfterRun, Function0 shouldRecord) {
        Intrinsics.checkNotNullParameter(options, "options");
        Intrinsics.checkNotNullParameter(kind, "kind");
        Intrinsics.checkNotNullParameter(shouldRecord, "shouldRecord");

        OperationResult result = (OperationResult) this.manager.runExclusive(() -> {
            boolean switchedOn = AdbDebugManager.this.enableAdbTemporarily();
            OperationResult apply = AdbDebugManager.this.manager.apply(options);
            // A failed apply switches adb off again only if this run switched it on; a successful
            // apply leaves adb on at this point.
            if (!apply.isSuccess() && switchedOn) {
                AdbDebugManager.this.disableAdbIfNotKept();
            }
            // Reapplies the stored preference, which can undo the temporary enable, but only while
            // wantsStockDisabled is on and with permission.
            if (restoreAfterRun) {
                AdbDebugManager.this.restoreAdbSetting();
            }
            return apply;
        });
        // A null result from runExclusive is answered with busyResult, and nothing is recorded.
        if (result == null) return this.manager.busyResult();

        // When shouldRecord returns false, no flags, schedule or last-run record are written.
        if (!((Boolean) shouldRecord.invoke()).booleanValue()) return result;

        // Success marks setup as done and starts the keep-alive job; a failure only records the
        // run.
        if (result.isSuccess()) {
            this.store.setWantsStockDisabled(true);
            this.store.setPendingReDisable(false);
            this.store.setNeedsSetup(false);
            this.keepAlive.schedule();
        }
        recordResult(kind, result);
        return result;
    }

    public final void restoreAdbSetting() {
        if (!this.store.wantsStockDisabled() || !this.env.hasSecureSettingsPermission()) return;
        int desired = this.store.isKeepAdbEnabled() ? 1 : 0;
        // Example: with wantsStockDisabled on, keep-adb off and adb_enabled 1, this writes 0. An
        // unreadable value (-1) never equals 0 or 1, so it is always written.
        if (this.env.getGlobalInt("adb_enabled", -1) == desired) return;
        this.env.putGlobalInt("adb_enabled", desired);
    }

    public final boolean enableAdbTemporarily() {
        if (!this.env.hasSecureSettingsPermission()) return false;
        // The default of 0 treats a missing value as off; any value other than 1 counts as off and
        // gets switched on.
        boolean wasDisabled = this.env.getGlobalInt("adb_enabled", 0) != 1;
        if (wasDisabled) {
            // If the write fails the method returns false without waiting, so callers will not
            // switch adb off afterwards.
            if (!this.env.putGlobalInt("adb_enabled", 1)) return false;
            android.util.Log.i("KestrelLM", "USB-Debugging vorübergehend eingeschaltet");
        }
        // Also waits when adb was already on; whether the port opened in time does not change the
        // return value.
        waitForPort();
        return wasDisabled;
    }

    public final ConnectOutcome runKeepAlive() {
        ConnectOutcome result = (ConnectOutcome) this.manager.runExclusive(() -> {
            boolean switchedOn = AdbDebugManager.this.enableAdbTemporarily();
            try {
                return AdbDebugManager.this.manager.keepAlive();
            } finally {
                // Runs in finally, so the setting is handled even when keepAlive throws.
                if (switchedOn) AdbDebugManager.this.disableAdbIfNotKept();
                AdbDebugManager.this.restoreAdbSetting();
            }
        });
        // A null from runExclusive becomes Cancelled instead of a busy result.
        return result != null ? result : ConnectOutcome.Cancelled.INSTANCE;
    }

    public final OperationResult restore(RestoreOptions options, boolean temporary) {
        Intrinsics.checkNotNullParameter(options, "options");
        OperationResult result = (OperationResult) this.manager.runExclusive(() -> {
            boolean switchedOn = AdbDebugManager.this.enableAdbTemporarily();
            OperationResult restore = AdbDebugManager.this.manager.restore(options);
            if (switchedOn) AdbDebugManager.this.disableAdbIfNotKept();
            return restore;
        });
        if (result == null) return this.manager.busyResult();

        if (result.isSuccess()) {
            if (temporary) {
                // After a temporary restore, pendingReDisable stays set while packages changed or
                // wantsStockDisabled is on.
                boolean stillPending = !result.getChangedPackages().isEmpty() || this.store.wantsStockDisabled();
                this.store.setPendingReDisable(stillPending);
            } else {
                // A full restore clears wantsStockDisabled, dismisses the wizard and stops the daily job.
                this.store.setWantsStockDisabled(false);
                this.store.setPendingReDisable(false);
                this.store.setWizardDismissed(true);
                this.keepAlive.cancel();
            }
            // Both success paths clear needsSetup.
            this.store.setNeedsSetup(false);
        }
        // Unlike runWithAdb, every restore outcome is recorded, failures and busy-free runs alike.
        recordResult("restore", result);
        return result;
    }

    public final void disableAdbIfNotKept() {
        // Runs whether or not adb is currently on; with keep-adb enabled it leaves the setting
        // alone.
        if (!this.store.isKeepAdbEnabled()) {
            this.env.putGlobalInt("adb_enabled", 0);
            android.util.Log.i("KestrelLM", "USB-Debugging wieder ausgeschaltet (Option: nicht eingeschaltet lassen)");
        }
    }

    public final void updateKeepAlive() {
        // Keeps the scheduled job in line with the stored wantsStockDisabled flag.
        if (this.store.wantsStockDisabled()) {
            this.keepAlive.schedule();
        } else {
            this.keepAlive.cancel();
        }
    }

    public final boolean waitForPort() {
        long deadline = ((Number) this.clock.invoke()).longValue() + this.timeoutMs;
        // An open port returns true at once, even after the deadline. With the 15000 ms default
        // and 250 ms pauses, the loop gives up after about 60 closed probes, or earlier when the
        // controller reports cancellation.
        while (!this.portProbe.isPortOpen(5555)) {
            if (((Number) this.clock.invoke()).longValue() >= deadline || this.manager.isCancelled()) return false;
            this.sleeper.invoke(250L);
        }
        return true;
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {}
    }
}

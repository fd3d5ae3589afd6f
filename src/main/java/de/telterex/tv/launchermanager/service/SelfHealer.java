/*
 * After boot, checks whether stock launcher packages that should stay disabled are enabled again
 * and, if so, tries to disable them over ADB within a fixed time budget. run applies preconditions
 * from the shared SettingsStore and reads the controller status. When nothing needs healing it
 * refreshes the keepalive; otherwise it calls runWithBudget, retrying retryable errors until the
 * deadline. runWithBudget runs the apply on a daemon thread, joins with the remaining budget,
 * cancels the controller on overrun and uses a shared claim flag to settle which side records the
 * outcome. Failures go through failAndRequireSetup; success clears needsSetup and approvalExpired.
 */
package de.telterex.tv.launchermanager.service;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Ref;
import kotlin.ranges.RangesKt;

import app.adb.AdbErrorCode;
import app.adb.AdbSessionProvider;
import app.adb.AndroidDeviceApi;
import app.adb.ApplyOptions;
import app.adb.ConnectionPreference;
import app.adb.HomeLauncherController;
import app.adb.ManagerStatus;
import app.adb.OperationResult;
import app.adb.PackageState;
import app.adb.PackageStatus;
import app.adb.StockPackages;
import app.launcher.prefs.AdbDebugManager;
import app.launcher.prefs.KeepAliveScheduler;
import app.launcher.prefs.KeepAliveTrigger;
import app.launcher.prefs.LastRun;
import app.launcher.prefs.LauncherPrefs;
import app.launcher.prefs.SettingsStore;

/**
 * Deaktiviert nach dem Hochfahren wieder aktive Stock-Launcher-Pakete.
 */
public final class SelfHealer {
    public static final Companion Companion = new Companion(null);
    // Fehler, bei denen sich ein erneuter Versuch lohnt.
    private static final Set<AdbErrorCode> retryableErrors = SetsKt.setOf(AdbErrorCode.PORT_CLOSED, AdbErrorCode.BUSY);
    private final HomeLauncherController manager;
    private final AdbDebugManager operations;
    private final SettingsStore store;
    /**
     * Total time for one run, counted from the start of run; defaults to 45,000 ms.
     */
    private final long budgetMs;
    /**
     * Pause between retries, made through the sleeper; defaults to 3,000 ms with ThreadSleeper.
     */
    private final long retryDelayMs;
    private final Function1<Long, kotlin.Unit> sleeper;
    private final Function0<Long> clock;
    /**
     * How long runWithBudget waits for the worker after a cancel, applied up to twice; defaults to
     * 5,000 ms.
     */
    private final long abortGraceMs;
    /**
     * May be null; then both the keepalive refresh and the clock-based expiry check before
     * applying are skipped.
     */
    private final KeepAliveManager keepAlive;

    public SelfHealer(HomeLauncherController manager, AdbDebugManager operations, SettingsStore store, long budgetMs, long retryDelayMs, Function1<Long, kotlin.Unit> sleeper, Function0<Long> clock, long abortGraceMs, KeepAliveManager keepAlive) {
        this.manager = manager;
        this.operations = operations;
        this.store = store;
        this.budgetMs = budgetMs;
        this.retryDelayMs = retryDelayMs;
        this.sleeper = sleeper;
        this.clock = clock;
        this.abortGraceMs = abortGraceMs;
        this.keepAlive = keepAlive;
    }

    /**
     * Bits 0x08 to 0x100 mark budgetMs, retryDelayMs, sleeper, clock, abortGraceMs and keepAlive
     * as omitted. Companion.create passes 248 (0x08+0x10+0x20+0x40+0x80), which takes every
     * default except keepAlive, which it supplies itself.
     */
    public SelfHealer(HomeLauncherController manager, AdbDebugManager operations, SettingsStore store, long budgetMs, long retryDelayMs, Function1<Long, kotlin.Unit> sleeper, Function0<Long> clock, long abortGraceMs, KeepAliveManager keepAlive, int mask, DefaultConstructorMarker marker) {
        this(manager, operations, store, (mask & 8) != 0 ? 45000L : budgetMs, (mask & 0x10) != 0 ? 3000L : retryDelayMs,
                (mask & 0x20) != 0 ? ThreadSleeper.INSTANCE : sleeper, (mask & 0x40) != 0 ? CurrentTimeClock.INSTANCE : clock,
                (mask & 0x80) != 0 ? 5000L : abortGraceMs, (mask & 0x100) != 0 ? null : keepAlive);
    }

    public final SelfHealResult run() {
        // Fixed once, so the checks and every retry share one budget: starting at t with 45,000
        // ms, every attempt must end by t + 45,000.
        long deadlineMs = this.clock.invoke() + this.budgetMs;
        // Runs before any precondition check, so it also happens on skipped runs.
        this.operations.updateKeepAlive();
        if (!this.store.wantsStockDisabled()) {
            return this.skip("Einrichtung nicht gewünscht (nie eingerichtet oder wiederhergestellt)");
        } else if (this.store.isPendingReDisable()) {
            return this.skip("YouTube-Anmeldung offen, Stock-Launcher ist absichtlich aktiv");
        } else {
            ManagerStatus status = this.manager.getStatus();
            if (!status.isStockLauncherActive()) {
                // Nothing to heal, so needsSetup is cleared and the keepalive refresh uses the
                // remaining budget. Its result is ignored.
                this.store.setNeedsSetup(false);
                KeepAliveManager keepAlive = this.keepAlive;
                if (keepAlive != null) {
                    // Passing the deadline means ensureKeepAlive skips if less than 25 s of the
                    // budget is left.
                    keepAlive.ensureKeepAlive(KeepAliveTrigger.BOOT, deadlineMs);
                }
                return this.skip("Stock-Launcher ist deaktiviert");
            } else {
                List<PackageStatus> active = new ArrayList<>();
                for (PackageStatus p : status.getPackages()) {
                    // Keeps packages that are in the status's package set and currently ENABLED;
                    // the list is used only for the log line below.
                    if (status.getPackageSet().getPackages().contains(p.getName()) && p.getState() == PackageState.ENABLED) {
                        active.add(p);
                    }
                }

                Collection<String> names = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(active, 10));
                for (PackageStatus p : active) {
                    names.add(p.getName());
                }

                String partial = status.isPartiallyApplied() ? " (Teilzustand)" : "";
                Log.i("TelteRexLM", "selfheal: aktive Stock-Pakete " + names + partial + ", versuche erneut zu deaktivieren");
                KeepAliveManager keepAlive = this.keepAlive;
                // Permission comes first, then clock-based expiry; both fail and require setup
                // without connecting.
                if (!status.isWriteSecureSettingsGranted()) {
                    return this.failAndRequireSetup("WRITE_SECURE_SETTINGS fehlt", null);
                } else if (keepAlive != null && keepAlive.isApprovalExpired()) {
                    this.store.setApprovalExpired(true);
                    return this.failAndRequireSetup("Freigabe abgelaufen (die ADB-Freigabe wurde nach dem Zeitlimit von Android widerrufen)", "APPROVAL_EXPIRED");
                } else {
                    ApplyOptions options = new ApplyOptions(StockPackages.PackageSelection.AUTO, ConnectionPreference.LEGACY_TCP, true, !this.store.isKeepAdbEnabled());

                    OperationResult result;
                    // Repeats only while the result is a PORT_CLOSED or BUSY failure and another
                    // delay still ends before the deadline. Example: with the deadline at 45,000
                    // ms, an attempt that ends at 43,000 with BUSY gives 43,000 + 3,000 ≥ 45,000,
                    // so the loop stops and that failure is reported.
                    while (true) {
                        result = this.runWithBudget(options, deadlineMs);
                        // A null result means the budget ran out, so there is no retry.
                        if (result == null || result.isSuccess() || !CollectionsKt.contains(retryableErrors, result.getFailure())) {
                            break;
                        }

                        long now = this.clock.invoke();
                        if (now + this.retryDelayMs >= deadlineMs) {
                            break;
                        }

                        this.sleeper.invoke(this.retryDelayMs);
                    }

                    if (result == null) {
                        // Reports the configured budget, not the time actually used: 45,000 ms
                        // reads as 45 s.
                        String reason = "Zeitüberschreitung nach " + this.budgetMs / 1000L + " s";
                        return this.failAndRequireSetup(reason, "TIMEOUT");
                    } else if (result.isSuccess()) {
                        this.store.setNeedsSetup(false);
                        this.store.setApprovalExpired(false);
                        Log.i("TelteRexLM", "selfheal: Stock-Launcher wieder deaktiviert (" + result.getChangedPackages() + ")");
                        return SelfHealResult.Success.INSTANCE;
                    } else {
                        // Marks the approval as expired, so later KeepAliveManager runs skip with
                        // the known-expired reason instead of connecting.
                        if (result.getFailure() == AdbErrorCode.AUTH_TIMEOUT || result.getFailure() == AdbErrorCode.AUTH_REJECTED) {
                            this.store.setApprovalExpired(true);
                        }

                        // Message fallback: the result's message, then the failure code's label,
                        // then the fixed text.
                        String message = result.getMessage();
                        if (message == null) {
                            AdbErrorCode reasonCode = result.getFailure();
                            message = reasonCode != null ? reasonCode.getLabel() : null;
                            if (message == null) {
                                message = "Fehler";
                            }
                        }

                        AdbErrorCode failure = result.getFailure();
                        String code = failure != null ? failure.getLabel() : null;
                        // A null code makes failAndRequireSetup store the reason text as the code.
                        return this.failAndRequireSetup(message, code);
                    }
                }
            }
        }
    }

    // Führt die Operation in einem eigenen Thread aus; null, wenn das Zeitbudget nicht gereicht hat.
    private final OperationResult runWithBudget(ApplyOptions options, long deadlineMs) {
        // The catch passes any Throwable on unchanged through rethrow, including a checked
        // InterruptedException from join.
        try {
            Ref.ObjectRef<OperationResult> result = new Ref.ObjectRef<>();
            Ref.ObjectRef<RuntimeException> crash = new Ref.ObjectRef<>();
            // The worker also receives this flag through RecordingClaim; whichever side wins
            // compareAndSet first owns the outcome.
            AtomicBoolean recordingClaimed = new AtomicBoolean(false);
            SelfHealer self = this;
            Thread thread = new Thread(() -> runApply(result, self, options, crash, recordingClaimed), "telterex-selfheal-apply");
            thread.setDaemon(true);
            thread.start();
            // Waits for the remaining budget, at least 1 ms: join(0) would wait without limit, and
            // a deadline already passed would give a negative value, which join rejects.
            thread.join(RangesKt.coerceAtLeast(deadlineMs - this.clock.invoke(), 1L));
            if (thread.isAlive()) {
                Log.w("TelteRexLM", "selfheal: Zeitbudget aufgebraucht, breche ab");
                // Asks the controller to stop, then gives the worker one grace period to end.
                this.manager.cancel();
                thread.join(this.abortGraceMs);
                if (thread.isAlive()) {
                    // This side wins only if the worker has not claimed first; it then restores
                    // the ADB setting and abandons the thread. If the worker already claimed, it
                    // gets a second grace period instead.
                    if (recordingClaimed.compareAndSet(false, true)) {
                        Log.w("TelteRexLM", "selfheal: der Lauf hat auf den Abbruch nicht reagiert, gebe ihn auf");
                        this.operations.restoreAdbSetting();
                        return null;
                    }
                    thread.join(this.abortGraceMs);
                    if (thread.isAlive()) {
                        return null;
                    }
                }
                // The worker has ended by this point, so its result is visible after join.
                OperationResult finished = result.element;
                // A run that ended because of the cancel counts as a timeout and returns null; any
                // other finished result is used normally.
                if ((finished != null ? finished.getFailure() : null) == AdbErrorCode.CANCELLED) {
                    return null;
                }
            }

            // A captured RuntimeException becomes an INTERNAL failure carrying its message, or the
            // class name when that is null, plus the controller's current state.
            RuntimeException error = crash.element;
            if (error != null) {
                Log.w("TelteRexLM", "selfheal: unerwarteter Fehler: " + error.getClass().getSimpleName() + ": " + error.getMessage());
                OperationResult.Companion companion = OperationResult.COMPANION;
                String message = error.getMessage();
                if (message == null) {
                    message = error.getClass().getSimpleName();
                }

                return companion.failed(AdbErrorCode.INTERNAL, message, this.manager.getState());
            }
            return result.element;
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    /**
     * Only RuntimeExceptions are captured; an Error ends the thread with both holders still null,
     * which runWithBudget returns as null and run reports as a timeout.
     */
    private static void runApply(Ref.ObjectRef<OperationResult> result, SelfHealer self, ApplyOptions options, Ref.ObjectRef<RuntimeException> crash, AtomicBoolean recordingClaimed) {
        try {
            // Passes the shared flag to runWithAdb as a RecordingClaim, so the worker competes for
            // the same claim as runWithBudget.
            result.element = self.operations.runWithAdb(options, "selfHeal", true, new RecordingClaim(recordingClaimed));
        } catch (RuntimeException e) {
            crash.element = e;
        }
    }

    /**
     * Returns NothingToDo after logging; unlike failures, this writes nothing to the store.
     */
    private final SelfHealResult skip(String reason) {
        Log.i("TelteRexLM", "selfheal: nichts zu tun (" + reason + ")");
        return new SelfHealResult.NothingToDo(reason);
    }

    /**
     * Every failure sets needsSetup and records an unsuccessful selfHeal LastRun stamped
     * with the current time.
     */
    private final SelfHealResult failAndRequireSetup(String reason, String code) {
        Log.w("TelteRexLM", "selfheal: fehlgeschlagen (" + reason + "), Einrichtung erneut nötig");
        this.store.setNeedsSetup(true);
        // Example: the WRITE_SECURE_SETTINGS failure passes a null code, so its reason text is
        // stored as the code; the timeout path stores "TIMEOUT".
        this.store.saveLastRun(new LastRun("selfHeal", false, code != null ? code : reason, this.clock.invoke()));
        return new SelfHealResult.Failed(reason);
    }

    /**
     * Default-argument bridge: mask bit 2 marks code as omitted and sets it to null, so the reason
     * is stored as the code.
     */
    static SelfHealResult failAndRequireSetup$default(SelfHealer healer, String reason, String code, int mask, Object marker) {
        if ((mask & 2) != 0) {
            code = null;
        }

        return healer.failAndRequireSetup(reason, code);
    }

    /**
     * The unchecked cast to T lets a checked Throwable be thrown without declaring it; the return
     * type lets callers write throw rethrow(e) so the compiler sees the branch end.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }

        public final SelfHealer create(Context context) {
            Context applicationContext = context.getApplicationContext();
            if (applicationContext == null) {
                applicationContext = context;
            }

            HomeLauncherController manager = AdbSessionProvider.INSTANCE.getInstance(applicationContext);
            LauncherPrefs prefs = new LauncherPrefs(applicationContext);
            AndroidDeviceApi deviceApi = new AndroidDeviceApi(applicationContext);
            AdbDebugManager operations = new AdbDebugManager(manager, deviceApi, prefs, null, null, null, 0L, new KeepAliveScheduler(applicationContext), 120, null);
            // Mask 248 replaces the zeros and nulls with defaults; the KeepAliveManager is built
            // from the same operations and prefs objects this healer uses.
            return new SelfHealer(manager, operations, prefs, 0L, 0L, null, null, 0L, new KeepAliveManager(operations, prefs, deviceApi, null, 8, null), 248, null);
        }
    }
}

/*
 * Connects a Flutter MethodChannel to the home launcher controller. onMethodCall decodes each
 * call, checks its arguments and answers through the Result, turning argument errors and runtime
 * failures into AdbErrorCode labels. Short calls run and reply on the calling thread. apply and
 * restore first claim the shared busy flag, then run on the executor against a newly built
 * AdbDebugManager; their outcome goes back through the poster, which clears the flag before
 * replying. registerChannel attaches the channel and forwards every controller state change. Only
 * one listener stays registered process-wide, through a static unregister handle.
 */
package launcher;

import android.content.Context;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Lambda;

import app.adb.AdbErrorCode;
import app.adb.AdbSessionProvider;
import app.adb.AdbState;
import app.adb.AndroidDeviceApi;
import app.adb.ApplyOptions;
import app.adb.DeviceApi;
import app.adb.HomeLauncherController;
import app.adb.OperationResult;
import app.adb.RestoreOptions;
import app.adb.StockPackages;
import app.adb.ConnectionPreference;

import app.launcher.prefs.KeepAliveScheduler;
import app.launcher.prefs.DefaultPortProbe;
import app.launcher.prefs.LauncherPrefs;
import app.launcher.prefs.YouTubeLauncher;
import app.launcher.prefs.KeepAliveScheduling;
import app.launcher.prefs.LastRun;
import app.launcher.prefs.AdbDebugManager;
import app.launcher.prefs.PortProbe;
import app.launcher.prefs.SettingsStore;
import app.launcher.prefs.LaunchTarget;
import app.launcher.prefs.SystemActions;

/**
 * Dünne MethodChannel-Fassade um den [HomeLauncherController].
 *
 * Vertrag für den Dart-Aufrufer:
 * - Jede Methode, die länger arbeitet, lehnt einen parallelen
 *   Aufruf mit `BUSY` ab statt zu queuen.
 * - Fehler sind typisiert: `result.error` mit einem
 *   [AdbErrorCode]-Code.
 *
 * [onStateChanged]-Events werden über den Poster zugestellt
 * (standardmäßig auf dem Main-Thread).
 */
public final class LauncherChannelHandler implements MethodChannel.MethodCallHandler {

    // Abmelde-Handle des zuletzt registrierten State-Listeners.
    private static volatile Function0 stateListenerHandle;
    /**
     * Shared instance whose monitor also serializes the swap of stateListenerHandle in
     * registerChannel.
     */
    public static final Companion companion = new Companion(null);
    /**
     * The default executor is built only when this Lazy is first read. That single instance is
     * then shared by every handler built with the default, so their operations queue on one
     * thread.
     */
    private static final Lazy executorLazy = LazyKt.lazy(ExecutorProvider.INSTANCE);
    /**
     * Like executorLazy, one main-thread poster is created on first use and shared by every
     * handler that takes the default.
     */
    private static final Lazy posterLazy = LazyKt.lazy(PosterProvider.INSTANCE);

    private final Context context;
    /**
     * Invoked on each use instead of being cached, so every call works with the controller the
     * provider returns at that moment.
     */
    private final Function0 managerProvider;
    private final Executor executor;
    /**
     * Receives Runnables for outcome replies and state events; the Result of apply and restore and
     * the channel are only touched inside those Runnables.
     */
    private final Function1 poster;
    private final SettingsStore store;
    private final DeviceApi environment;
    private final SystemActions actions;
    private final PortProbe portProbe;
    private final KeepAliveScheduling keepAliveScheduling;
    /**
     * Set by the compareAndSet in runOperation and cleared in handleOutcome or in the failure
     * paths of runOperation and executeOperation. Only apply and restore pass through it.
     */
    private final AtomicBoolean busy = new AtomicBoolean(false);
    /**
     * Stays null until registerChannel runs; sendState drops events while it is null.
     */
    private MethodChannel channel;

    /**
     * Only stores the collaborators. Nothing is started and no listener is registered until
     * registerChannel is called.
     */
    public LauncherChannelHandler(Context context, Function0 managerProvider, Executor executor, Function1 poster, SettingsStore store, DeviceApi environment, SystemActions actions, PortProbe portProbe, KeepAliveScheduling keepAliveScheduling) {
        this.context = context;
        this.managerProvider = managerProvider;
        this.executor = executor;
        this.poster = poster;
        this.store = store;
        this.environment = environment;
        this.actions = actions;
        this.portProbe = portProbe;
        this.keepAliveScheduling = keepAliveScheduling;
    }

    // Jedes gesetzte Bit in `mask` ersetzt den zugehörigen Parameter durch seinen Standardwert.
    public LauncherChannelHandler(Context context, Function0 managerProvider, Executor executor, Function1 poster, SettingsStore store, DeviceApi environment, SystemActions actions, PortProbe portProbe, KeepAliveScheduling keepAliveScheduling, int mask, DefaultConstructorMarker defaults) {
        // Example: mask 6 (bits 2 and 4) replaces only managerProvider and executor, and every
        // other argument is used as passed. Bit 1 would stand for context, which has no default.
        // The default managerProvider looks up the controller with this context each time it is
        // invoked.
        this(context, (mask & 2) != 0 ? new Function0() {
            @Override
            public final HomeLauncherController invoke() {
                return AdbSessionProvider.INSTANCE.getInstance(context);
            }
        } : managerProvider, (mask & 4) != 0 ? Companion.defaultExecutor(companion) : executor, (mask & 8) != 0 ? Companion.defaultPoster(companion) : poster, (mask & 16) != 0 ? new LauncherPrefs(context) : store, (mask & 32) != 0 ? new AndroidDeviceApi(context) : environment, (mask & 64) != 0 ? new YouTubeLauncher(context) : actions, (mask & 128) != 0 ? DefaultPortProbe.INSTANCE : portProbe, (mask & 256) != 0 ? new KeepAliveScheduler(context) : keepAliveScheduling);
    }

    /**
     * Carries a worker's outcome to the poster thread. Success wraps any OperationResult the
     * operation returned, successful or not; Failure keeps only the text of a thrown Throwable.
     */
    private static abstract class LaunchOutcome {
        public LaunchOutcome(DefaultConstructorMarker marker) {
            this();
        }

        private LaunchOutcome() {
        }

        public static final class Success extends LaunchOutcome {
            private final OperationResult result;

            public Success(OperationResult result) {
                super(null);
                this.result = result;
            }

            public final OperationResult getResult() {
                return this.result;
            }
        }

        public static final class Failure extends LaunchOutcome {
            private final String message;

            public Failure(String message) {
                super(null);
                this.message = message;
            }

            public final String getMessage() {
                return this.message;
            }
        }
    }

    /**
     * Clears busy before replying, so a new apply or restore can be accepted as soon as this one
     * is answered. A successful result is sent as its map.
     */
    private static final void handleOutcome(LauncherChannelHandler handler, LaunchOutcome outcome, MethodChannel.Result result) {
        handler.busy.set(false);
        if (outcome instanceof LaunchOutcome.Success) {
            if (((LaunchOutcome.Success) outcome).getResult().isSuccess()) {
                result.success(((LaunchOutcome.Success) outcome).getResult().toMap());
                return;
            } else {
                // A failed result becomes an error with its own code, or INTERNAL when it carries
                // none, its message, and its full map as error details.
                AdbErrorCode failure = ((LaunchOutcome.Success) outcome).getResult().getFailure();
                result.error((failure != null ? failure : AdbErrorCode.INTERNAL).getLabel(), ((LaunchOutcome.Success) outcome).getResult().getMessage(), ((LaunchOutcome.Success) outcome).getResult().toMap());
                return;
            }
        }
        if (outcome instanceof LaunchOutcome.Failure) {
            // A thrown failure has no result map, so the error details are null.
            result.error(AdbErrorCode.INTERNAL.getLabel(), ((LaunchOutcome.Failure) outcome).getMessage(), null);
        }
    }

    /**
     * The AdbDebugManager is built on the calling thread before the busy check, so the controller
     * is resolved there even for a call that is then rejected. Only the caller whose compareAndSet
     * moves false to true goes on; others get BUSY at once and nothing is queued.
     */
    private final void runOperation(MethodChannel.Result result, Function1 operation) {
        AdbDebugManager operations = createOperations();
        if (!this.busy.compareAndSet(false, true)) {
            result.error(AdbErrorCode.BUSY.getLabel(), "Es läuft bereits eine Operation.", null);
            return;
        }
        try {
            LauncherChannelHandler handler = this;
            Executor worker = this.executor;
            // The lambda runs later on the executor thread and carries the manager, Result and
            // operation with it.
            worker.execute(() -> runOperationTask(handler, operations, result, operation));
        } catch (RuntimeException exception) {
            this.busy.set(false);
            String label = AdbErrorCode.INTERNAL.getLabel();
            String message = exception.getMessage();
            result.error(label, message == null ? exception.getClass().getSimpleName() : message, null);
        }
    }

    /**
     * Executor entry point; it only delegates to executeOperation on the worker thread.
     */
    private static final void runOperationTask(LauncherChannelHandler handler, AdbDebugManager operations, MethodChannel.Result result, Function1 operation) {
        handler.executeOperation(operations, result, operation);
    }

    /**
     * The controller's status is copied into a LinkedHashMap, so insertion order is kept and the
     * map returned by toMap is not modified. Keys put below replace any status key of the same
     * name.
     */
    private final Map<String, Object> buildStatusMap() {
        Map<String, Object> statusMap = ((HomeLauncherController) this.managerProvider.invoke()).getStatus().toMap();
        Map<String, Object> map = new LinkedHashMap<>(statusMap);
        map.put("needsSetup", Boolean.valueOf(this.store.needsSetup()));
        map.put("wizardDismissed", Boolean.valueOf(this.store.isWizardDismissed()));
        map.put("keepAdbEnabled", Boolean.valueOf(this.store.isKeepAdbEnabled()));
        map.put("wantsStockDisabled", Boolean.valueOf(this.store.wantsStockDisabled()));
        map.put("pendingReDisable", Boolean.valueOf(this.store.isPendingReDisable()));
        LastRun lastRun = this.store.getLastRun();
        // lastRun is put even when absent, so the key always exists with a null value.
        map.put("lastRun", lastRun != null ? lastRun.toMap() : null);
        // A missing setting reads as 0 and only an exact 1 counts as enabled, so a stored 2 is
        // reported as false.
        map.put("developmentSettingsEnabled", Boolean.valueOf(this.environment.getGlobalInt("development_settings_enabled", 0) == 1));
        map.put("adbEnabled", Boolean.valueOf(this.environment.getGlobalInt("adb_enabled", 0) == 1));
        map.put("youtubeAvailable", Boolean.valueOf(this.actions.isYoutubeAvailable()));
        map.put("approvalExpired", Boolean.valueOf(this.store.isApprovalExpired()));
        map.put("lastAdbConnectionMs", this.store.getLastAdbConnectionMs());
        // -1 is the value reported when the setting is absent.
        map.put("adbAllowedConnectionTimeMs", this.environment.getGlobalLong("adb_allowed_connection_time", -1L));
        return map;
    }

    /**
     * These static helpers forward to private members and fields and are used by the action
     * classes declared inside onMethodCall.
     */
    public static final Boolean access$readOptionalBoolean(LauncherChannelHandler handler, MethodCall call, String key) {
        return handler.readOptionalBoolean(call, key);
    }

    public static final Object readOptionalWireValue(LauncherChannelHandler handler, MethodCall call, String key, Function1 parse) {
        return handler.readWireValue(call, key, parse);
    }

    public static final SystemActions getActions(LauncherChannelHandler handler) {
        return handler.actions;
    }

    public static final MethodChannel getChannel(LauncherChannelHandler handler) {
        return handler.channel;
    }

    public static final Lazy getExecutorLazy() {
        return executorLazy;
    }

    public static final Lazy getPosterLazy() {
        return posterLazy;
    }

    public static final Function0 getManagerProvider(LauncherChannelHandler handler) {
        return handler.managerProvider;
    }

    public static final Function1 access$getPoster(LauncherChannelHandler handler) {
        return handler.poster;
    }

    public static final SettingsStore getStore(LauncherChannelHandler handler) {
        return handler.store;
    }

    /**
     * Builds a new AdbDebugManager on each call; the handler holds no shared manager.
     */
    public static final AdbDebugManager getOperations(LauncherChannelHandler handler) {
        return handler.createOperations();
    }

    public static final ApplyOptions access$buildApplyRequest(LauncherChannelHandler handler, MethodCall call) {
        return handler.buildApplyRequest(call);
    }

    public static final String access$readCode(LauncherChannelHandler handler, MethodCall call) {
        return handler.readCode(call);
    }

    public static final RestoreOptions access$buildRestoreRequest(LauncherChannelHandler handler, MethodCall call) {
        return handler.buildRestoreRequest(call);
    }

    /**
     * Passes through the busy gate; a call made while another operation runs is answered with
     * BUSY.
     */
    public static final void runWithResult(LauncherChannelHandler handler, MethodChannel.Result result, Function1 operation) {
        handler.runOperation(result, operation);
    }

    public static final Map<String, Object> getStatusMap(LauncherChannelHandler handler) {
        return handler.buildStatusMap();
    }

    /**
     * Three outcomes: an absent key or an explicit null gives null, and the caller picks the
     * default; a Boolean is returned; any other type, such as the string "true" or the number 1,
     * throws IllegalArgumentException, which runSafely reports as INVALID_ARGUMENT.
     */
    private final Boolean readOptionalBoolean(MethodCall call, String key) {
        if (!call.hasArgument(key)) {
            return null;
        }
        Object value = call.argument(key);
        if (value == null) {
            return null;
        }
        Boolean bool = value instanceof Boolean ? (Boolean) value : null;
        if (bool == null) {
            throw new IllegalArgumentException("`" + key + "` muss ein bool sein");
        }
        return bool;
    }

    /**
     * An absent key or null gives null, a non-string throws, and a string goes to parse. A null
     * parse result throws with the key and raw text: a packageSet of "foo" that fromWire rejects
     * produces "Ungültiger Wert für `packageSet`: foo".
     */
    private final Object readWireValue(MethodCall call, String key, Function1 parse) {
        if (!call.hasArgument(key)) {
            return null;
        }
        Object value = call.argument(key);
        if (value == null) {
            return null;
        }
        String wire = value instanceof String ? (String) value : null;
        if (wire == null) {
            throw new IllegalArgumentException("`" + key + "` muss ein String sein");
        }
        Object parsed = parse.invoke(wire);
        if (parsed == null) {
            throw new IllegalArgumentException("Ungültiger Wert für `" + key + "`: " + wire);
        }
        return parsed;
    }

    /**
     * The most specific catches come first, so each failure gets its own label. Any
     * ClassCastException inside the action, not only one from argument lookup, is reported with
     * the non-map message. Only RuntimeException is caught, so Errors propagate to the caller.
     */
    private final void runSafely(MethodChannel.Result result, Function0 action) {
        try {
            action.invoke();
        } catch (ClassCastException e) {
            result.error(AdbErrorCode.INVALID_ARGUMENT.getLabel(), "Argumente müssen eine Map sein.", null);
        } catch (IllegalArgumentException e) {
            result.error(AdbErrorCode.INVALID_ARGUMENT.getLabel(), e.getMessage(), null);
        } catch (RuntimeException exception) {
            String label = AdbErrorCode.INTERNAL.getLabel();
            String message = exception.getMessage();
            result.error(label, message == null ? exception.getClass().getSimpleName() : message, null);
        }
    }

    private final AdbDebugManager createOperations() {
        // Creates a fresh AdbDebugManager on every call, with the controller current at that
        // moment.
        return new AdbDebugManager((HomeLauncherController) this.managerProvider.invoke(), this.environment, this.store, this.portProbe, null, null, 0L, this.keepAliveScheduling, 112, null);
    }

    private final ApplyOptions buildApplyRequest(MethodCall call) {
        // This object, built with no explicit values, supplies the fallback for each option the
        // call leaves out.
        ApplyOptions defaults = new ApplyOptions(null, null, false, false, 15, null);
        StockPackages.PackageSelection selection = (StockPackages.PackageSelection) readWireValue(call, "packageSet", new StockSelectionFromWire(StockPackages.PackageSelection.Companion));
        // Each option falls back on its own: a call with only transport set still takes
        // packageSelection and the wireless flag from the defaults.
        StockPackages.PackageSelection selection2 = selection == null ? defaults.getPackageSelection() : selection;
        ConnectionPreference transport = (ConnectionPreference) readWireValue(call, "transport", new TransportPreferenceFromWire(ConnectionPreference.Companion));
        transport = transport == null ? defaults.getTransport() : transport;
        Boolean disableWireless = readOptionalBoolean(call, "disableWirelessDebugging");
        boolean disableWirelessDebugging = disableWireless != null ? disableWireless.booleanValue() : defaults.getDisableWirelessDebugging();
        Boolean disableUsb = readOptionalBoolean(call, "disableUsbDebugging");
        // With no explicit argument, the USB default follows the stored preference: keepAdbEnabled
        // true gives false, leaving USB debugging on, and false gives true.
        boolean disableUsbDebugging = disableUsb != null ? disableUsb.booleanValue() : !this.store.isKeepAdbEnabled();
        return new ApplyOptions(selection2, transport, disableWirelessDebugging, disableUsbDebugging);
    }

    /**
     * Accepts either bare string arguments or a map with a "code" entry. Anything else, including
     * a map whose code is the number 123456, throws IllegalArgumentException. The string itself is
     * passed on unchanged, without any check of its length or digits.
     */
    private final String readCode(MethodCall call) {
        String str;
        Object rawCode = call.arguments;
        if (rawCode instanceof String) {
            str = (String) rawCode;
        } else if (rawCode instanceof Map) {
            Object codeValue = ((Map) rawCode).get("code");
            str = codeValue instanceof String ? (String) codeValue : null;
        } else {
            str = null;
        }
        String code = str;
        if (code == null) {
            throw new IllegalArgumentException("`code` fehlt (sechs Ziffern als String)");
        }
        return code;
    }

    /**
     * Each missing value falls back on its own: transport to AUTO and includeUnrecorded to false.
     * Invalid values throw as in readWireValue.
     */
    private final RestoreOptions buildRestoreRequest(MethodCall call) {
        ConnectionPreference transport = (ConnectionPreference) readWireValue(call, "transport", new TransportFromWire(ConnectionPreference.Companion));
        ConnectionPreference transport2 = transport == null ? ConnectionPreference.AUTO : transport;
        Boolean includeUnrecorded = readOptionalBoolean(call, "includeUnrecorded");
        return new RestoreOptions(transport2, includeUnrecorded != null ? includeUnrecorded.booleanValue() : false);
    }

    /**
     * Runs on the executor thread. Every Throwable is caught so that each operation still produces
     * an outcome; handleOutcome is the normal place where busy is cleared.
     */
    private final void executeOperation(AdbDebugManager operations, final MethodChannel.Result result, Function1 operation) {
        LaunchOutcome outcome;
        try {
            OperationResult operationResult = (OperationResult) operation.invoke(operations);
            outcome = new LaunchOutcome.Success(operationResult);
        } catch (Throwable error) {
            if (error instanceof InterruptedException) {
                // Sets the interrupt flag again, so code that runs later on this executor thread
                // can still see the interruption.
                Thread.currentThread().interrupt();
            }
            String message = error.getMessage();
            if (message == null) {
                // Exceptions without a message are reported by their simple class name, so the
                // Dart side always receives some text.
                message = error.getClass().getSimpleName();
            }
            outcome = new LaunchOutcome.Failure(message);
        }
        final LaunchOutcome finalOutcome = outcome;
        try {
            Runnable it = () -> handleOutcome(this, finalOutcome, result);
            // The reply is posted instead of sent here, so the Result is used on the poster's
            // thread and not on the worker.
            this.poster.invoke(it);
        } catch (Throwable th) {
            // If posting fails, handleOutcome never runs, so the flag is cleared here before the
            // throwable is rethrown on the worker.
            this.busy.set(false);
            throw th;
        }
    }

    @Override
    public void onMethodCall(MethodCall call, final MethodChannel.Result result) {
        Function0 action;
        String str = call.method;
        if (str != null) {
            switch (str) {
                case "ping":
                    // Answers without touching the controller, the store or any other
                    // collaborator.
                    result.success("ok");
                    return;
                case "status":
                    // The status map is built synchronously; an exception from the controller,
                    // store or environment is reported as INTERNAL.
                    action = new Function0() {
                        public final void sendStatus() {
                            result.success(LauncherChannelHandler.getStatusMap(LauncherChannelHandler.this));
                        }

                        @Override
                        public Object invoke() {
                            sendStatus();
                            return Unit.INSTANCE;
                        }
                    };
                    runSafely(result, (Function0) action);
                    return;
                case "setOptions":
                    final class SetOptionsAction extends Lambda implements Function0 {
                        SetOptionsAction() {
                            super(0);
                        }

                        // A missing or null keepAdbEnabled skips the store write and the
                        // controller entirely and only replies true. Otherwise restoreAdbSetting
                        // runs on the calling thread inside runExclusive, outside the busy flag.
                        public final void setOptions() {
                            final Boolean keepAdbEnabled = access$readOptionalBoolean(LauncherChannelHandler.this, call, "keepAdbEnabled");
                            if (keepAdbEnabled != null) {
                                final LauncherChannelHandler handler = LauncherChannelHandler.this;
                                final boolean value = keepAdbEnabled.booleanValue();
                                // Stored before the controller applies it, so restoreAdbSetting
                                // reads the new value.
                                getStore(handler).setKeepAdbEnabled(value);
                                ((HomeLauncherController) getManagerProvider(handler).invoke()).runExclusive(new Function0() {
                                    public final void runDisable() {
                                        LauncherChannelHandler.getOperations(handler).restoreAdbSetting();
                                    }

                                    @Override
                                    public Object invoke() {
                                        runDisable();
                                        return Unit.INSTANCE;
                                    }
                                });
                            }
                            result.success(Boolean.TRUE);
                        }

                        @Override
                        public Object invoke() {
                            setOptions();
                            return Unit.INSTANCE;
                        }
                    }
                    action = new SetOptionsAction();
                    runSafely(result, (Function0) action);
                    return;
                case "declineReDisable":
                    final class DeclineReDisableAction extends Lambda implements Function0 {
                        DeclineReDisableAction() {
                            super(0);
                        }

                        // Three writes in a fixed order; if one throws, the earlier writes stay
                        // stored and the call is answered with INTERNAL.
                        public final void decline() {
                            getStore(LauncherChannelHandler.this).setPendingReDisable(false);
                            getStore(LauncherChannelHandler.this).setWantsStockDisabled(false);
                            getStore(LauncherChannelHandler.this).setWizardDismissed(true);
                            result.success(Boolean.TRUE);
                        }

                        @Override
                        public Object invoke() {
                            decline();
                            return Unit.INSTANCE;
                        }
                    }
                    action = new DeclineReDisableAction();
                    runSafely(result, (Function0) action);
                    return;
                case "clearPendingReDisable":
                    final class ClearPendingReDisableAction extends Lambda implements Function0 {
                        ClearPendingReDisableAction() {
                            super(0);
                        }

                        // Clears only the pending flag; wantsStockDisabled and the wizard state
                        // are left as they are.
                        public final void clearPending() {
                            getStore(LauncherChannelHandler.this).setPendingReDisable(false);
                            result.success(Boolean.TRUE);
                        }

                        @Override
                        public Object invoke() {
                            clearPending();
                            return Unit.INSTANCE;
                        }
                    }
                    action = new ClearPendingReDisableAction();
                    runSafely(result, (Function0) action);
                    return;
                case "dismissWizard":
                    final class DismissWizardAction extends Lambda implements Function0 {
                        DismissWizardAction() {
                            super(0);
                        }

                        public final void dismiss() {
                            SettingsStore store = getStore(LauncherChannelHandler.this);
                            Boolean dismissed = access$readOptionalBoolean(LauncherChannelHandler.this, call, "dismissed");
                            // An absent or null dismissed argument counts as true; an explicit
                            // false is stored as false.
                            store.setWizardDismissed(dismissed != null ? dismissed.booleanValue() : true);
                            result.success(Boolean.TRUE);
                        }

                        @Override
                        public Object invoke() {
                            dismiss();
                            return Unit.INSTANCE;
                        }
                    }
                    action = new DismissWizardAction();
                    runSafely(result, (Function0) action);
                    return;
                case "openSettings":
                    final class OpenSettingsAction extends Lambda implements Function0 {
                        OpenSettingsAction() {
                            super(0);
                        }

                        public final void openSettings() {
                            // An unparsable target is rejected inside readOptionalWireValue; an
                            // absent or null one is rejected just below. Both are reported as
                            // INVALID_ARGUMENT.
                            LaunchTarget target = (LaunchTarget) readOptionalWireValue(LauncherChannelHandler.this, call, "target", new SettingsTargetFromWire(LaunchTarget.Companion));
                            if (target == null) {
                                throw new IllegalArgumentException("`target` fehlt (deviceInfo, developer oder accessibility)");
                            }
                            // Whatever openSettings returns is sent as the success value without
                            // change.
                            result.success(getActions(LauncherChannelHandler.this).openSettings(target));
                        }

                        @Override
                        public Object invoke() {
                            openSettings();
                            return Unit.INSTANCE;
                        }
                    }
                    action = new OpenSettingsAction();
                    runSafely(result, (Function0) action);
                    return;
                case "launchYoutube":
                    action = new Function0() {
                        public final void sendYoutubeLaunch() {
                            // The return value of launchYoutube becomes the success payload.
                            result.success(LauncherChannelHandler.getActions(LauncherChannelHandler.this).launchYoutube());
                        }

                        @Override
                        public Object invoke() {
                            sendYoutubeLaunch();
                            return Unit.INSTANCE;
                        }
                    };
                    runSafely(result, (Function0) action);
                    return;
                case "apply":
                    final class ApplyAction extends Lambda implements Function0 {
                        ApplyAction() {
                            super(0);
                        }

                        public final void apply() {
                            // The request is built before runWithResult, so bad arguments are
                            // answered with INVALID_ARGUMENT without claiming the busy flag. Only
                            // the operation itself runs on the executor.
                            final ApplyOptions applyRequest = access$buildApplyRequest(LauncherChannelHandler.this, call);
                            runWithResult(LauncherChannelHandler.this, result, new Function1() {
                                public final OperationResult runApply(AdbDebugManager it) {
                                    return AdbDebugManager.runWithAdbDefaults(it, applyRequest, null, false, null, 14, null);
                                }

                                @Override
                                public Object invoke(Object obj) {
                                    return runApply((AdbDebugManager) obj);
                                }
                            });
                        }

                        @Override
                        public Object invoke() {
                            apply();
                            return Unit.INSTANCE;
                        }
                    }
                    action = new ApplyAction();
                    runSafely(result, (Function0) action);
                    return;
                case "restore":
                    final class RestoreAction extends Lambda implements Function0 {
                        RestoreAction() {
                            super(0);
                        }

                        public final void restore() {
                            final RestoreOptions restoreRequest = access$buildRestoreRequest(LauncherChannelHandler.this, call);
                            // Both restore and temporary are read before the busy flag is claimed;
                            // temporary defaults to false.
                            Boolean temporaryArgument = access$readOptionalBoolean(LauncherChannelHandler.this, call, "temporary");
                            final boolean temporary = temporaryArgument != null ? temporaryArgument.booleanValue() : false;
                            runWithResult(LauncherChannelHandler.this, result, new Function1() {
                                public final OperationResult runRestore(AdbDebugManager it) {
                                    return it.restore(restoreRequest, temporary);
                                }

                                @Override
                                public Object invoke(Object obj) {
                                    return runRestore((AdbDebugManager) obj);
                                }
                            });
                        }

                        @Override
                        public Object invoke() {
                            restore();
                            return Unit.INSTANCE;
                        }
                    }
                    action = new RestoreAction();
                    runSafely(result, (Function0) action);
                    return;
                case "setPairingCode":
                    final class SetPairingCodeAction extends Lambda implements Function0 {
                        SetPairingCodeAction() {
                            super(0);
                        }

                        // Calls the controller directly on the calling thread without the busy
                        // gate, so a code is accepted while apply or restore is still running.
                        public final void submitCode() {
                            ((HomeLauncherController) getManagerProvider(LauncherChannelHandler.this).invoke()).submitPairingCode(access$readCode(LauncherChannelHandler.this, call));
                            result.success(Boolean.TRUE);
                        }

                        @Override
                        public Object invoke() {
                            submitCode();
                            return Unit.INSTANCE;
                        }
                    }
                    action = new SetPairingCodeAction();
                    runSafely(result, (Function0) action);
                    return;
                case "cancel":
                    final class CancelAction extends Lambda implements Function0 {
                        CancelAction() {
                            super(0);
                        }

                        // Not gated by busy, so this call reaches the controller even while an
                        // operation holds the flag.
                        public final void cancelOperation() {
                            ((HomeLauncherController) getManagerProvider(LauncherChannelHandler.this).invoke()).cancel();
                            result.success(Boolean.TRUE);
                        }

                        @Override
                        public Object invoke() {
                            cancelOperation();
                            return Unit.INSTANCE;
                        }
                    }
                    action = new CancelAction();
                    runSafely(result, (Function0) action);
                    return;
                case "reset":
                    final class ResetAction extends Lambda implements Function0 {
                        ResetAction() {
                            super(0);
                        }

                        // Like cancel, this runs outside the busy gate and replies true once
                        // resetToIdle returns.
                        public final void reset() {
                            ((HomeLauncherController) getManagerProvider(LauncherChannelHandler.this).invoke()).resetToIdle();
                            result.success(Boolean.TRUE);
                        }

                        @Override
                        public Object invoke() {
                            reset();
                            return Unit.INSTANCE;
                        }
                    }
                    action = new ResetAction();
                    runSafely(result, (Function0) action);
                    return;
            }
        }
        // Reached for a null method name and for any name without a case above.
        result.notImplemented();
    }

    /**
     * The channel is stored before the listener is added, so events posted afterwards find it. A
     * second call replaces the stored channel and the registered listener.
     */
    public final void registerChannel(BinaryMessenger messenger) {
        MethodChannel channel = new MethodChannel(messenger, "de.example.tv/launcher_manager");
        channel.setMethodCallHandler(this);
        this.channel = channel;
        final class StateListener extends Lambda implements Function1 {
            StateListener() {
                super(1);
            }

            /**
             * Runs on the poster's thread and reads the channel at that moment; while it is null
             * the state is dropped.
             */
            private static final void sendState(LauncherChannelHandler handler, AdbState state) {
                MethodChannel channel = getChannel(handler);
                if (channel != null) {
                    channel.invokeMethod("onStateChanged", state.toMap());
                }
            }

            /**
             * The state is captured in a Runnable and handed to the poster instead of being sent
             * on the controller's calling thread.
             */
            public final void onState(AdbState state) {
                Function1 statePoster = access$getPoster(LauncherChannelHandler.this);
                final LauncherChannelHandler handler = LauncherChannelHandler.this;
                statePoster.invoke(new Runnable() {
                    @Override
                    public final void run() {
                        sendState(handler, state);
                    }
                });
            }

            @Override
            public Object invoke(Object obj) {
                onState((AdbState) obj);
                return Unit.INSTANCE;
            }
        }
        // addListener runs outside the lock; the lock only orders the swap of handles. Because the
        // handle field is static, the previous handle is invoked here. When two handlers register,
        // the first one's listener is removed and only the latest stays attached.
        Function0 listenerHandle = ((HomeLauncherController) this.managerProvider.invoke()).addListener(new StateListener());
        synchronized (companion) {
            Function0 previous = stateListenerHandle;
            if (previous != null) {
                previous.invoke();
            }
            stateListenerHandle = listenerHandle;
        }
    }

    /**
     * Gives the defaulting constructor access to the shared lazily built executor and poster.
     */
    public static final class Companion {

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }

        private final Executor getExecutor() {
            Object value = getExecutorLazy().getValue();
            return (Executor) value;
        }

        private final Function1 getPoster() {
            return (Function1) getPosterLazy().getValue();
        }

        public static final Executor defaultExecutor(Companion companion) {
            return companion.getExecutor();
        }

        public static final Function1 defaultPoster(Companion companion) {
            return companion.getPoster();
        }
    }
}

/*
 * Switches the device's home launcher through ADB. apply connects over a chosen route, grants this
 * app secure-settings access, disables the selected stock launcher packages, verifies them and
 * prefers the app's own HOME activity. restore re-enables the packages recorded in the
 * disabled-package ledger. Each public operation takes one reentrant lock with tryLock, so a
 * concurrent caller gets a busy or pending answer instead of waiting. Progress is published as
 * AdbState values to listeners, and cancel works through a shared flag plus the session held in
 * activeConnection. Errors inside an operation become exceptions that are turned into a failed
 * OperationResult, and apply rolls back what it changed.
 */
package app.adb;

import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.ReentrantLock;

import kotlin.NoWhenBranchMatchedException;
import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import app.adb.StockPackages.PackageSet;

public final class HomeLauncherController {
    public static final Companion Companion = new Companion(null);
    /**
     * Default plus vendor packages, built once in the static block; restore and getStatus use this
     * fixed list, while apply uses the selection StockPackages makes.
     */
    private static final List protectedPackages;
    private final DeviceApi environment;
    private final SessionFactory transportFactory;
    private final PairingCodeHolder pairingCodes;
    /**
     * Persistent record of packages this controller disabled; apply adds to it and rollback
     * removes from it, and restore reads and prunes it, so it decides what restore will re-enable.
     */
    private final DisabledPackageStore ledger;
    /**
     * Last published AdbState, read by getState and by results built at the end of an operation.
     */
    private final AtomicReference state;
    /**
     * Copy-on-write, so publishState can iterate while other threads add or remove listeners
     * without locking.
     */
    private final CopyOnWriteArrayList listeners;
    /**
     * Guards every operation; tryBeginOperation only ever uses tryLock, and every successful
     * acquire is released in a finally block.
     */
    private final ReentrantLock lock;
    /**
     * Set by cancel and polled by throwIfCancelled; reset to false only when an outermost
     * operation begins.
     */
    private final AtomicBoolean cancelled;
    /**
     * Session currently connecting or in use, so cancel from another thread can abort it; cleared
     * whenever an operation ends.
     */
    private final AtomicReference activeConnection;

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }

    /**
     * Carries an error code and a detail text out of the operation steps; apply and restore catch
     * it and turn it into a failed OperationResult, so it never leaves a public method.
     */
    private static final class LauncherException extends Exception {
        private final AdbErrorCode reason;
        private final String detail;

        public LauncherException(AdbErrorCode reason, String detail) {
            super(detail);
            Intrinsics.checkNotNullParameter(reason, "reason");
            Intrinsics.checkNotNullParameter(detail, "detail");
            this.reason = reason;
            this.detail = detail;
        }

        public final AdbErrorCode getReason() {
            return this.reason;
        }

        public final String getDetail() {
            return this.detail;
        }
    }

    /**
     * Every operation starts from the Idle state, with the cancel flag clear and no active
     * session.
     */
    public HomeLauncherController(DeviceApi environment, SessionFactory transportFactory, PairingCodeHolder pairingCodes, DisabledPackageStore ledger) {
        Intrinsics.checkNotNullParameter(environment, "environment");
        Intrinsics.checkNotNullParameter(transportFactory, "transportFactory");
        Intrinsics.checkNotNullParameter(pairingCodes, "pairingCodes");
        Intrinsics.checkNotNullParameter(ledger, "ledger");
        this.environment = environment;
        this.transportFactory = transportFactory;
        this.pairingCodes = pairingCodes;
        this.ledger = ledger;
        this.state = new AtomicReference(AdbState.Idle.INSTANCE);
        this.listeners = new CopyOnWriteArrayList();
        this.lock = new ReentrantLock();
        this.cancelled = new AtomicBoolean(false);
        this.activeConnection = new AtomicReference(null);
    }

    // Returns whether at least one debugging switch was actually turned off.
    private final boolean disableDebugging(ApplyOptions options, List messages) {
        boolean anyDone;
        anyDone = false;
        // Wireless debugging is only switched off on SDK 30 or later. The USB switch is tried
        // independently, so if wireless fails and USB succeeds, the result is still true and one
        // message is added.
        if (options.getDisableWirelessDebugging() && this.environment.getSdkVersion() >= 30) {
            if (!this.environment.putGlobalInt("adb_wifi_enabled", 0)) {
                messages.add("Wireless Debugging konnte nicht abgeschaltet werden (WRITE_SECURE_SETTINGS fehlt).");
                anyDone = false;
            } else {
                anyDone = true;
            }
        }
        if (options.getDisableUsbDebugging()) {
            if (!this.environment.putGlobalInt("adb_enabled", 0)) {
                messages.add("USB-Debugging konnte nicht abgeschaltet werden (WRITE_SECURE_SETTINGS fehlt).");
            } else {
                anyDone = true;
            }
        }
        return anyDone;
    }

    /**
     * Returns false at once when another thread holds the lock. The cancel flag is cleared only at
     * hold count 1, the outermost entry; a nested call, for example apply inside runExclusive,
     * keeps a cancel that is already pending.
     */
    private final boolean tryBeginOperation() {
        if (!this.lock.tryLock()) {
            return false;
        }
        if (this.lock.getHoldCount() == 1) {
            this.cancelled.set(false);
        }
        return true;
    }

    /**
     * Called between steps, so a cancel takes effect at the next checkpoint rather than in the
     * middle of a shell command.
     */
    private final void throwIfCancelled() throws LauncherException {
        if (this.cancelled.get()) {
            throw new LauncherException(AdbErrorCode.CANCELLED, "Abgebrochen.");
        }
    }

    /**
     * Close errors are only logged, so cleanup in finally blocks never replaces the operation's
     * own result or exception.
     */
    private final void closeConnection(AdbSession session) {
        if (session == null) {
            return;
        }
        try {
            session.close();
        } catch (Exception e) {
            Log.w("TelteRexLM", "adb: close fehlgeschlagen: " + e.getMessage());
        }
    }

    /**
     * Returns a connected session or throws. Routes are tried in list order, and each attempt
     * publishes Connecting and stores the session so cancel can reach it. When all attempts fail,
     * the exception carries the reason of the most severe failure and a message built from every
     * attempt.
     */
    private final AdbSession connect(ConnectionPreference preference) throws LauncherException, OperationException {
        List routes;
        // AUTO tries the legacy TCP route first and falls back to wireless debugging; the two
        // explicit preferences try only their own route.
        switch (preference) {
            case AUTO:
                routes = CollectionsKt.listOf(new ConnectionKind[]{ConnectionKind.LEGACY_TCP, ConnectionKind.WIRELESS_DEBUGGING});
                break;
            case LEGACY_TCP:
                routes = CollectionsKt.listOf(ConnectionKind.LEGACY_TCP);
                break;
            case WIRELESS_DEBUGGING:
                routes = CollectionsKt.listOf(ConnectionKind.WIRELESS_DEBUGGING);
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }
        ArrayList failures = new ArrayList();
        // Only a closed port moves on to the next route.
        for (Object route : routes) {
            ConnectionKind kind = (ConnectionKind) route;
            throwIfCancelled();
            publishState(new AdbState.Connecting(kind));
            AdbSession session = this.transportFactory.createSessionFor(kind);
            // Stored before connect() so that cancel can interrupt a connection attempt that is
            // still in progress.
            this.activeConnection.set(session);
            try {
                session.connect();
                Log.i("TelteRexLM", "adb: verbunden über " + kind.getWireName());
                return session;
            } catch (OperationException failure) {
                closeConnection(session);
                this.activeConnection.set(null);
                // A cancelled connect aborts at once instead of being recorded and compared with
                // other failures.
                if (failure.getReason() == AdbErrorCode.CANCELLED) {
                    throw new LauncherException(AdbErrorCode.CANCELLED, "Abgebrochen.");
                }
                Log.w("TelteRexLM", "adb: Verbindung über " + kind.getWireName() + " fehlgeschlagen: " + failure.getReason().getLabel());
                failures.add(TuplesKt.to(kind, failure));
                if (failure.getReason() != AdbErrorCode.PORT_CLOSED) {
                    break;
                }
            }
        }
        // Report the most severe of the collected failures.
        Pair pair = null;
        Iterator iterator = failures.iterator();
        if (iterator.hasNext()) {
            pair = (Pair) iterator.next();
            int worstSeverity = ((OperationException) pair.getSecond()).getReason().getSeverity();
            while (iterator.hasNext()) {
                Pair candidate = (Pair) iterator.next();
                int severity = ((OperationException) candidate.getSecond()).getReason().getSeverity();
                // Strict comparison keeps the earlier route on equal severity. For example,
                // PORT_CLOSED on route A followed by an error of higher severity on route B
                // reports route B's reason.
                if (worstSeverity < severity) {
                    pair = candidate;
                    worstSeverity = severity;
                }
            }
        }
        // Guards the case where no route recorded a failure, which leaves nothing to report.
        if (pair == null) {
            throw new LauncherException(AdbErrorCode.INTERNAL, "Kein Verbindungsweg gewählt.");
        }
        OperationException worst = (OperationException) pair.getSecond();
        String message;
        // With a single failure its own message is used; with several, each is prefixed by its
        // route label, giving "Weg A (...): msg | Weg B (...): msg".
        if (failures.size() == 1) {
            message = worst.getMessage();
            if (message == null) {
                message = worst.getReason().getLabel();
            }
        } else {
            message = CollectionsKt.joinToString(failures, " | ", "", "", -1, "...", new Function1<Pair, CharSequence>() {
                @Override
                public CharSequence invoke(Pair pair2) {
                    Intrinsics.checkNotNullParameter(pair2, "<name for destructuring parameter 0>");
                    ConnectionKind k = (ConnectionKind) pair2.getFirst();
                    OperationException failure = (OperationException) pair2.getSecond();
                    return routeLabel(k) + ": " + failure.getMessage();
                }
            });
        }
        throw new LauncherException(worst.getReason(), message);
    }

    /**
     * Rolls back first when a session and applied changes exist, then publishes and returns the
     * Failed state; the list of changed packages in the result stays null.
     */
    private final OperationResult failure(AdbErrorCode reason, String detail, AdbSession connection, List appliedChanges, List skipped, List messages) {
        rollback(connection, appliedChanges, messages);
        Log.w("TelteRexLM", "fehlgeschlagen: " + reason.getLabel() + ": " + detail);
        AdbState.Failed failed = new AdbState.Failed(reason, detail);
        publishState(failed);
        return new OperationResult(false, failed, reason, detail, null, skipped, messages, 16, null);
    }

    /**
     * Human-readable route names used only in the combined failure message of connect.
     */
    private final String routeLabel(ConnectionKind kind) {
        String label;
        switch (kind) {
            case LEGACY_TCP:
                label = "Weg A (127.0.0.1:5555)";
                break;
            case WIRELESS_DEBUGGING:
                label = "Weg B (Wireless Debugging)";
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }
        return label;
    }

    /**
     * Throws when this app has no resolvable HOME activity, because disabling the stock launcher
     * would then leave no home app.
     */
    private final void requireHomeLauncher() throws LauncherException {
        if (!this.environment.hasHomeActivity()) {
            throw new LauncherException(AdbErrorCode.HOME_NOT_RESOLVABLE, "TelteRex Launcher ist nicht als HOME-App auflösbar. Der Stock-Launcher bleibt aktiv.");
        }
    }

    /**
     * Re-enables in reverse order of disabling, over the same open session. Each package that is
     * re-enabled is dropped from the ledger, and each failure adds its own message. The closing
     * summary lists every entry of appliedChanges.
     */
    private final void rollback(AdbSession session, List appliedChanges, List messages) {
        if (session == null || appliedChanges.isEmpty()) {
            return;
        }
        Iterator changes = CollectionsKt.reversed(appliedChanges).iterator();
        while (changes.hasNext()) {
            String p = (String) changes.next();
            if (tryCommand(session, new ShellCommand.EnablePackage(p))) {
                this.ledger.removePackages(CollectionsKt.listOf(p));
            } else {
                messages.add("Rollback: " + p + " konnte nicht wieder aktiviert werden.");
            }
        }
        messages.add("Änderungen wurden zurückgenommen: " + CollectionsKt.joinToString(appliedChanges, ", ", "", "", -1, "...", null) + " wieder aktiviert.");
    }

    /**
     * Unlike executeOrThrow, this never throws on an OperationException: transport errors and an
     * unsuccessful result both yield false, so callers can treat the command as optional.
     */
    private final boolean tryCommand(AdbSession session, ShellCommand cmd) {
        boolean succeeded;
        try {
            ShellResult result = session.send(cmd);
            Log.i("TelteRexLM", "adb: " + cmd.buildCommand() + " -> exit=" + result.getExitCode());
            succeeded = cmd.isSuccessful(result);
        } catch (OperationException e) {
            Log.w("TelteRexLM", "adb: " + cmd.buildCommand() + " fehlgeschlagen: " + e.getMessage());
            succeeded = false;
        }
        return succeeded;
    }

    /**
     * Transport errors propagate as OperationException, while a completed but unsuccessful command
     * becomes a LauncherException with the given code.
     */
    private final void executeOrThrow(AdbSession session, ShellCommand cmd, AdbErrorCode failureCode) throws OperationException, LauncherException {
        ShellResult result = session.send(cmd);
        Log.i("TelteRexLM", "adb: " + cmd.buildCommand() + " -> exit=" + result.getExitCode());
        if (!cmd.isSuccessful(result)) {
            // The command output is trimmed and cut to 200 characters, so a long shell response
            // cannot bloat the failure detail.
            throw new LauncherException(failureCode, "Befehl fehlgeschlagen: " + cmd.buildCommand() + " (" + StringsKt.take(StringsKt.trim(result.getOutput()).toString(), 200) + ")");
        }
    }

    /**
     * The state is stored before notifying, so a listener that calls getState sees the new value.
     * A RuntimeException from one listener is logged and the remaining listeners still run.
     */
    private final void publishState(AdbState next) {
        this.state.set(next);
        Log.i("TelteRexLM", "state -> " + next.getName());
        Iterator listenerIterator = this.listeners.iterator();
        while (listenerIterator.hasNext()) {
            Function1 l = (Function1) listenerIterator.next();
            try {
                l.invoke(next);
            } catch (RuntimeException e) {
                Log.w("TelteRexLM", "Listener-Fehler: " + e.getMessage());
            }
        }
    }

    /**
     * Returns an unsubscribe function that removes this listener instance; if it was added twice,
     * one call removes one occurrence.
     */
    public final Function0 addListener(final Function1 listener) {
        Intrinsics.checkNotNullParameter(listener, "listener");
        this.listeners.add(listener);
        return new Function0<Unit>() {
            @Override
            public Unit invoke() {
                HomeLauncherController.this.listeners.remove(listener);
                return Unit.INSTANCE;
            }
        };
    }

    /**
     * Runs the full switch under the operation lock. Any failure before the session is closed at
     * the end rolls back packages disabled so far. Returns busy without doing anything when
     * another operation is running.
     */
    public final OperationResult apply(ApplyOptions options) {
        Intrinsics.checkNotNullParameter(options, "options");
        if (!tryBeginOperation()) {
            return busyResult();
        }
        ArrayList messages = new ArrayList();
        ArrayList appliedChanges = new ArrayList();
        // Starts empty so that a failure before selection, for example no HOME activity, reports
        // no skipped packages.
        List skipped = CollectionsKt.emptyList();
        AdbSession session = null;
        try {
            // Checked before any connection, so a missing HOME activity fails fast without
            // touching ADB.
            requireHomeLauncher();
            Function1<String, Boolean> isInstalled = new Function1<String, Boolean>() {
                @Override
                public Boolean invoke(String pkg) {
                    Intrinsics.checkNotNullParameter(pkg, "pkg");
                    return HomeLauncherController.this.environment.getEnabledState(pkg) != PackageState.NOT_INSTALLED;
                }
            };
            PackageSet selection = StockPackages.INSTANCE.selectPackagesFor(options.getPackageSelection(), isInstalled);
            ArrayList installed = new ArrayList();
            for (Object candidate : selection.getPackages()) {
                if (isInstalled.invoke((String) candidate)) {
                    installed.add(candidate);
                }
            }
            // Packages the system disabled on its own are left untouched.
            ArrayList disabledBySystem = new ArrayList();
            for (Object candidate : installed) {
                if (this.environment.getEnabledState((String) candidate) == PackageState.DISABLED_OTHER) {
                    disabledBySystem.add(candidate);
                }
            }
            // For example, with selection [a, b, c], a not installed, b DISABLED_OTHER and c
            // enabled, targets is [c] and skipped is [a, b].
            List targets = CollectionsKt.minus(installed, CollectionsKt.toSet(disabledBySystem));
            skipped = CollectionsKt.minus(selection.getPackages(), CollectionsKt.toSet(targets));
            // With nothing to disable the operation fails with NO_STOCK_PACKAGES, and the detail
            // says whether nothing was installed or everything installed was already disabled by
            // the system.
            if (targets.isEmpty()) {
                String detail;
                if (installed.isEmpty()) {
                    detail = "Von den Paketen " + CollectionsKt.joinToString(selection.getPackages(), ", ", "", "", -1, "...", null) + " ist keines installiert.";
                } else {
                    detail = "Die installierten Pakete " + CollectionsKt.joinToString(installed, ", ", "", "", -1, "...", null) + " sind vom System deaktiviert, es gibt nichts zu tun.";
                }
                throw new LauncherException(AdbErrorCode.NO_STOCK_PACKAGES, detail);
            }
            if (!disabledBySystem.isEmpty()) {
                messages.add("Vom System deaktiviert und unverändert gelassen: " + CollectionsKt.joinToString(disabledBySystem, ", ", "", "", -1, "...", null) + ".");
            }
            session = connect(options.getTransport());
            publishState(new AdbState.Authorized(session.getTarget()));
            throwIfCancelled();
            publishState(new AdbState.Applying("grant"));
            String packageName = this.environment.getPackageName();
            // The grant is mandatory, since disableDebugging later writes global settings that
            // need it; the install permission below is optional and only adds a message.
            executeOrThrow(session, new ShellCommand.GrantWriteSecureSettings(packageName), AdbErrorCode.GRANT_FAILED);
            ShellCommand.AllowInstallPackages allowInstall = new ShellCommand.AllowInstallPackages(packageName);
            if (!tryCommand(session, allowInstall)) {
                messages.add("\u201eApps installieren\u201c konnte nicht freigegeben werden (" + allowInstall.buildCommand() + ").");
            }
            throwIfCancelled();
            publishState(new AdbState.Applying("disable"));
            // Checked again right before disabling, in case the HOME activity changed while
            // connecting.
            requireHomeLauncher();
            for (Object target : targets) {
                String p = (String) target;
                throwIfCancelled();
                // Only packages that were ENABLED go into appliedChanges, so rollback never
                // enables a package that was already disabled before this run.
                if (this.environment.getEnabledState(p) == PackageState.ENABLED) {
                    appliedChanges.add(p);
                }
                // The ledger entry and the rollback entry are written before the disable command,
                // so a package whose command fails midway is still recorded and still rolled back.
                this.ledger.addPackages(CollectionsKt.listOf(p));
                executeOrThrow(session, new ShellCommand.DisablePackage(p), AdbErrorCode.COMMAND_FAILED);
            }
            publishState(new AdbState.Applying("verify"));
            ArrayList notDisabled = new ArrayList();
            for (Object target : targets) {
                // Verification uses the package manager state, and any target not DISABLED fails
                // the operation, which triggers rollback.
                if (this.environment.getEnabledState((String) target) != PackageState.DISABLED) {
                    notDisabled.add(target);
                }
            }
            if (!notDisabled.isEmpty()) {
                throw new LauncherException(AdbErrorCode.VERIFY_FAILED, "Nach dem Deaktivieren sind noch nicht deaktiviert: " + CollectionsKt.joinToString(notDisabled, ", ", "", "", -1, "...", null) + ".");
            }
            // A second check through ADB only warns. A mismatch or a query error adds a message
            // but never fails the operation.
            for (Object target : targets) {
                String p = (String) target;
                ShellCommand.QueryPackageState query = new ShellCommand.QueryPackageState(p, ShellCommand.QueryFlag.DISABLED);
                try {
                    if (query.matchesPackage(session.send(query))) {
                        continue;
                    }
                } catch (OperationException ignored) {
                }
                messages.add("ADB listet " + p + " nicht als deaktiviert (" + query.buildCommand() + "), der PackageManager schon.");
            }
            publishState(new AdbState.Applying("home"));
            ShellCommand.SetHomeActivity setHome = new ShellCommand.SetHomeActivity(packageName, null, 2, null);
            if (!tryCommand(session, setHome)) {
                messages.add("Die eigene HOME-Activity konnte nicht als bevorzugte gesetzt werden (" + setHome.buildCommand() + ").");
            }
            publishState(AdbState.Applied.INSTANCE);
            // Closed and nulled before turning debugging off. After this point a later exception
            // finds no session, so rollback does nothing and finally does not close twice.
            closeConnection(session);
            session = null;
            if (disableDebugging(options, messages)) {
                publishState(AdbState.Off.INSTANCE);
            }
            // Succeeds with the targets as changed packages; the reported state is Off when a
            // debugging switch was turned off, otherwise Applied.
            return new OperationResult(true, getState(), null, null, targets, skipped, messages, 12, null);
        } catch (LauncherException e) {
            // The three catch blocks all route through failure, differing only in how the reason
            // and detail are derived; unexpected exceptions map to INTERNAL.
            return failure(e.getReason(), e.getDetail(), session, appliedChanges, skipped, messages);
        } catch (OperationException e) {
            String message = e.getMessage();
            if (message == null) {
                message = e.getReason().getLabel();
            }
            return failure(e.getReason(), message, session, appliedChanges, skipped, messages);
        } catch (Exception e) {
            // Restores the thread's interrupt flag that catching InterruptedException cleared, so
            // callers can still see the interruption.
            if (e instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
            Log.e("TelteRexLM", "apply: unerwarteter Fehler", e);
            String message = e.getMessage();
            if (message == null) {
                message = e.getClass().getSimpleName();
            }
            return failure(AdbErrorCode.INTERNAL, message, session, appliedChanges, skipped, messages);
        } finally {
            closeConnection(session);
            this.activeConnection.set(null);
            this.lock.unlock();
        }
    }

    /**
     * The current state is reported unchanged; the running operation keeps publishing its own
     * states.
     */
    public final OperationResult busyResult() {
        return OperationResult.COMPANION.failed(AdbErrorCode.BUSY, "Es läuft bereits eine Operation.", getState());
    }

    /**
     * Can be called from any thread. A cancel made while no operation runs is cleared by the next
     * outermost operation, so it does not abort that operation.
     */
    public final void cancel() {
        this.cancelled.set(true);
        AdbSession adbSession = (AdbSession) this.activeConnection.get();
        if (adbSession != null) {
            adbSession.cancel();
        }
    }

    /**
     * Runs the block under the operation lock and returns its value, or null when busy; a block
     * that itself returns null cannot be told apart from busy. The cancel flag is not polled here.
     */
    public final Object runExclusive(Function0 block) {
        Intrinsics.checkNotNullParameter(block, "block");
        if (!tryBeginOperation()) {
            return null;
        }
        try {
            return block.invoke();
        } finally {
            this.lock.unlock();
        }
    }

    /**
     * Never null: the reference starts at Idle and publishState is the only writer.
     */
    public final AdbState getState() {
        Object obj = this.state.get();
        Intrinsics.checkNotNullExpressionValue(obj, "get(...)");
        return (AdbState) obj;
    }

    public final boolean isCancelled() {
        return this.cancelled.get();
    }

    /**
     * Opens a session, connects and sends one harmless package query, without publishing any
     * state. Pending means busy or no session available; a failing query is only logged and still
     * gives Success.
     */
    public final ConnectOutcome keepAlive() {
        if (!tryBeginOperation()) {
            return ConnectOutcome.Pending.INSTANCE;
        }
        AdbSession session = null;
        try {
            // The outermost entry has just cleared the flag, so this is true only in a nested call
            // or when cancel ran in between.
            if (this.cancelled.get()) {
                return ConnectOutcome.TimedOut.INSTANCE;
            }
            session = this.transportFactory.createSession();
            if (session == null) {
                return ConnectOutcome.Pending.INSTANCE;
            }
            this.activeConnection.set(session);
            session.connect();
            Log.i("TelteRexLM", "keepalive: verbunden, Freigabe aufgefrischt");
            StockPackages stockPackages = StockPackages.INSTANCE;
            PackageSet selection = stockPackages.selectPackages(new Function1<String, Boolean>() {
                @Override
                public Boolean invoke(String it) {
                    Intrinsics.checkNotNullParameter(it, "it");
                    return HomeLauncherController.this.environment.getEnabledState(it) != PackageState.NOT_INSTALLED;
                }
            });
            try {
                session.send(new ShellCommand.QueryPackageState(stockPackages.toPackageName(selection), ShellCommand.QueryFlag.ENABLED));
            } catch (OperationException e) {
                Log.w("TelteRexLM", "keepalive: Befehl fehlgeschlagen: " + e.getMessage());
            }
            return ConnectOutcome.Success.INSTANCE;
        } catch (OperationException e) {
            Log.w("TelteRexLM", "keepalive: " + e.getReason().getLabel());
            // AUTH_TIMEOUT and AUTH_REJECTED mean the approval must be renewed, CANCELLED maps to
            // TimedOut, and every other reason means Unreachable with that reason.
            switch (e.getReason()) {
                case AUTH_TIMEOUT:
                case AUTH_REJECTED: {
                    String message = e.getMessage();
                    return new ConnectOutcome.ApprovalExpired(message == null ? e.getReason().getLabel() : message);
                }
                case CANCELLED:
                    return ConnectOutcome.TimedOut.INSTANCE;
                default: {
                    String message = e.getMessage();
                    return new ConnectOutcome.Unreachable(e.getReason(), message == null ? e.getReason().getLabel() : message);
                }
            }
        } catch (Exception e) {
            if (e instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
            Log.e("TelteRexLM", "keepalive: unerwarteter Fehler", e);
            String message = e.getMessage();
            if (message == null) {
                message = e.getClass().getSimpleName();
            }
            return new ConnectOutcome.Unreachable(AdbErrorCode.INTERNAL, message);
        } finally {
            closeConnection(session);
            this.activeConnection.set(null);
            this.lock.unlock();
        }
    }

    /**
     * Does nothing while any thread holds the operation lock, so it cannot overwrite the state of
     * an operation in progress.
     */
    public final void resetToIdle() {
        if (!this.lock.isLocked()) {
            publishState(AdbState.Idle.INSTANCE);
        }
    }

    /**
     * Re-enables protected packages under the operation lock. Failures here never roll anything
     * back, because re-enabling is itself the undo. Returns busy when another operation is
     * running.
     */
    public final OperationResult restore(RestoreOptions options) {
        Intrinsics.checkNotNullParameter(options, "options");
        if (!tryBeginOperation()) {
            return busyResult();
        }
        ArrayList messages = new ArrayList();
        AdbSession session = null;
        try {
            // Only protected packages that are currently DISABLED are considered. Unless
            // includeUnrecorded is set, a package must also be in the ledger, so packages disabled by
            // hand or by the system stay untouched.
            Set recorded = this.ledger.getPackages();
            ArrayList disabled = new ArrayList();
            for (Object candidate : protectedPackages) {
                if (this.environment.getEnabledState((String) candidate) == PackageState.DISABLED) {
                    disabled.add(candidate);
                }
            }
            ArrayList toEnable;
            // For example, with a DISABLED and recorded, b DISABLED but not recorded and c
            // enabled, toEnable is [a]; with includeUnrecorded it is [a, b].
            if (!options.isIncludeUnrecorded()) {
                toEnable = new ArrayList();
                for (Object candidate : disabled) {
                    if (recorded.contains((String) candidate)) {
                        toEnable.add(candidate);
                    }
                }
            } else {
                toEnable = disabled;
            }
            // Continuing the example without includeUnrecorded, untouched is [b] and skipped is
            // [b, c].
            List untouched = CollectionsKt.minus(disabled, CollectionsKt.toSet(toEnable));
            List skipped = CollectionsKt.minus(protectedPackages, CollectionsKt.toSet(toEnable));
            // Nothing to enable succeeds without connecting, but still prunes stale ledger entries
            // and chooses the message by whether any package was left untouched.
            if (toEnable.isEmpty()) {
                // Ledger entries whose package is no longer DISABLED are dropped, so the ledger
                // only lists packages that are still disabled.
                ArrayList stillRecorded = new ArrayList();
                for (Object candidate : recorded) {
                    if (this.environment.getEnabledState((String) candidate) != PackageState.DISABLED) {
                        stillRecorded.add(candidate);
                    }
                }
                this.ledger.removePackages(stillRecorded);
                publishState(AdbState.Restored.INSTANCE);
                return new OperationResult(true, getState(), null, null, null, skipped,
                        CollectionsKt.listOf(untouched.isEmpty() ? "Es war kein Stock-Paket deaktiviert."
                                : "Es war kein von TelteRex Launcher deaktiviertes Stock-Paket. Von Hand oder vom System deaktivierte Pakete bleiben unverändert: "
                                + CollectionsKt.joinToString(untouched, ", ", "", "", -1, "...", null) + "."),
                        28, null);
            }
            session = connect(options.getTransport());
            publishState(new AdbState.Authorized(session.getTarget()));
            throwIfCancelled();
            publishState(new AdbState.Restoring("enable"));
            ArrayList commandFailed = new ArrayList();
            // Every package is tried even after a failure, so a single bad package does not block
            // the rest.
            for (Object target : toEnable) {
                String p = (String) target;
                if (!tryCommand(session, new ShellCommand.EnablePackage(p))) {
                    commandFailed.add(p);
                }
            }
            publishState(new AdbState.Restoring("verify"));
            ArrayList notEnabled = new ArrayList();
            for (Object target : toEnable) {
                if (this.environment.getEnabledState((String) target) != PackageState.ENABLED) {
                    notEnabled.add(target);
                }
            }
            // The ledger is pruned before the failure check below, so it matches the real package
            // states even when restore then fails.
            ArrayList stillRecorded = new ArrayList();
            for (Object candidate : recorded) {
                if (this.environment.getEnabledState((String) candidate) != PackageState.DISABLED) {
                    stillRecorded.add(candidate);
                }
            }
            this.ledger.removePackages(stillRecorded);
            if (!notEnabled.isEmpty() || !commandFailed.isEmpty()) {
                // VERIFY_FAILED wins whenever some package is not ENABLED. A package whose command
                // failed but which still ended ENABLED only gives COMMAND_FAILED, and a package in
                // both lists is named once.
                throw new LauncherException(!notEnabled.isEmpty() ? AdbErrorCode.VERIFY_FAILED : AdbErrorCode.COMMAND_FAILED,
                        "Nicht wieder aktiviert: "
                        + CollectionsKt.joinToString(CollectionsKt.distinct(CollectionsKt.plus(notEnabled, commandFailed)), ", ", "", "", -1, "...", null) + ".");
            }
            if (!untouched.isEmpty()) {
                messages.add("Von Hand oder vom System deaktiviert und unverändert: " + CollectionsKt.joinToString(untouched, ", ", "", "", -1, "...", null) + ".");
            }
            publishState(AdbState.Restored.INSTANCE);
            return new OperationResult(true, getState(), null, null, toEnable, skipped, messages, 12, null);
        } catch (LauncherException e) {
            // No session and empty lists are passed, so failure publishes Failed without any
            // rollback.
            return failure(e.getReason(), e.getDetail(), null, CollectionsKt.emptyList(), CollectionsKt.emptyList(), messages);
        } catch (OperationException e) {
            String message = e.getMessage();
            if (message == null) {
                message = e.getReason().getLabel();
            }
            return failure(e.getReason(), message, null, CollectionsKt.emptyList(), CollectionsKt.emptyList(), messages);
        } catch (Exception e) {
            if (e instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
            Log.e("TelteRexLM", "restore: unerwarteter Fehler", e);
            String message = e.getMessage();
            if (message == null) {
                message = e.getClass().getSimpleName();
            }
            return failure(AdbErrorCode.INTERNAL, message, null, CollectionsKt.emptyList(), CollectionsKt.emptyList(), messages);
        } finally {
            closeConnection(session);
            this.activeConnection.set(null);
            this.lock.unlock();
        }
    }

    /**
     * Hands the code to the pairing holder; this does not take the operation lock.
     */
    public final void submitPairingCode(String code) {
        Intrinsics.checkNotNullParameter(code, "code");
        this.pairingCodes.submit(code);
    }

    /**
     * Builds a snapshot without taking the lock, so it can run while an operation is in progress
     * and may mix states from before and after a step.
     */
    public final ManagerStatus getStatus() {
        PackageSet stock = StockPackages.INSTANCE.selectPackages(new Function1<String, Boolean>() {
            @Override
            public Boolean invoke(String it) {
                Intrinsics.checkNotNullParameter(it, "it");
                return HomeLauncherController.this.environment.getEnabledState(it) != PackageState.NOT_INSTALLED;
            }
        });
        Iterable stockNames = stock.getPackages();
        ArrayList stockStates = new ArrayList(CollectionsKt.collectionSizeOrDefault(stockNames, 10));
        for (Object name : stockNames) {
            stockStates.add(this.environment.getEnabledState((String) name));
        }
        // stockDefaultEnabled is true when any installed stock package is ENABLED, and the next
        // loop sets a separate flag for any that is DISABLED.
        boolean stockDefaultEnabled = false;
        for (Object packageState : stockStates) {
            if (packageState == PackageState.ENABLED) {
                stockDefaultEnabled = true;
                break;
            }
        }
        boolean stockDefaultDisabled = false;
        for (Object packageState : stockStates) {
            if (packageState == PackageState.DISABLED) {
                stockDefaultDisabled = true;
                break;
            }
        }
        Set recorded = this.ledger.getPackages();
        AdbState currentState = getState();
        // Reports the state of every protected package, whether or not it is installed, unlike the
        // installed-only stock selection above.
        ArrayList stockPackages = new ArrayList(CollectionsKt.collectionSizeOrDefault(protectedPackages, 10));
        for (Object name : protectedPackages) {
            String packageName = (String) name;
            stockPackages.add(new PackageStatus(packageName, this.environment.getEnabledState(packageName)));
        }
        // True only when the stock set is mixed, with at least one package enabled and one
        // disabled.
        boolean hasDisabledAndEnabled = stockDefaultEnabled && stockDefaultDisabled;
        boolean hasSecureSettingsPermission = this.environment.hasSecureSettingsPermission();
        boolean hasHomeActivity = this.environment.hasHomeActivity();
        String packageName = this.environment.getPackageName();
        int sdkVersion = this.environment.getSdkVersion();
        boolean pairingCodePending = this.pairingCodes.isPending();
        // Protected packages that are disabled but not in the ledger were disabled outside this
        // controller, and restore without includeUnrecorded leaves them alone.
        ArrayList disabledElsewhere = new ArrayList();
        for (Object name : protectedPackages) {
            String candidate = (String) name;
            if (this.environment.getEnabledState(candidate) == PackageState.DISABLED && !recorded.contains(candidate)) {
                disabledElsewhere.add(candidate);
            }
        }
        return new ManagerStatus(currentState, stock, stockPackages, stockDefaultEnabled, hasDisabledAndEnabled, hasSecureSettingsPermission, hasHomeActivity, packageName, sdkVersion, pairingCodePending, disabledElsewhere);
    }

    static {
        // Built once when the class loads and shared by all instances.
        StockPackages stockPackages = StockPackages.INSTANCE;
        protectedPackages = CollectionsKt.plus(stockPackages.getDefaultPackages(), stockPackages.getVendorPackages());
    }
}

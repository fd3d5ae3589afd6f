/*
 * Answers the updater method channel. It validates download and install requests from Flutter,
 * runs the work through a background runner and replies to each call's Result through the main
 * runner. One AtomicBoolean busy flag lets only one download or install run at a time, and cleanup
 * refuses to run while that flag is set. The flag is claimed with compareAndSet before work is
 * queued and is released in every outcome of the background task. Download progress reaches
 * Flutter through UpdateEvents, whose sink comes from the event channel registered next to the
 * method channel.
 */
package app.updater;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.Unit;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;

public final class UpdaterChannel implements MethodChannel.MethodCallHandler {
    public static final RunnerFactory Companion = new RunnerFactory(null);
    private final Context context;
    /**
     * Invoked afresh at validation and again at download time, so its answer is never cached.
     */
    private final Function0<Boolean> allowInsecure;
    private final Downloader downloader;
    private final UpdateInstaller installer;
    private final File updatesDir;
    /**
     * Runs download and install work off the main thread. The default is a single-thread executor,
     * so queued tasks run one after another.
     */
    private final Function1<? super Runnable, Unit> runInBackground;
    /**
     * Posts every Result reply back; the default posts to the main looper.
     */
    private final Function1<? super Runnable, Unit> runOnMain;
    /**
     * True from a successful compareAndSet until the background task has finished, whatever its
     * outcome.
     */
    private final AtomicBoolean busy;

    public UpdaterChannel(Context context, Function0<Boolean> allowInsecure, Downloader downloader, UpdateInstaller installer, File updatesDir, Function1<? super Runnable, Unit> runInBackground, Function1<? super Runnable, Unit> runOnMain) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(allowInsecure, "allowInsecure");
        Intrinsics.checkNotNullParameter(downloader, "downloader");
        Intrinsics.checkNotNullParameter(installer, "installer");
        Intrinsics.checkNotNullParameter(updatesDir, "updatesDir");
        Intrinsics.checkNotNullParameter(runInBackground, "runInBackground");
        Intrinsics.checkNotNullParameter(runOnMain, "runOnMain");
        this.context = context;
        this.allowInsecure = allowInsecure;
        this.downloader = downloader;
        this.installer = installer;
        this.updatesDir = updatesDir;
        this.runInBackground = runInBackground;
        this.runOnMain = runOnMain;
        this.busy = new AtomicBoolean(false);
    }

    /**
     * Checks the arguments first, then the URL policy, and claims busy only after both pass, so a
     * rejected request never leaves the flag set. The hash check is HashVerifier's format rule.
     */
    private final void startDownload(MethodCall call, MethodChannel.Result result) {
        String url = (String) call.argument("url");
        String sha256 = (String) call.argument("sha256");
        if (url == null || StringsKt.isBlank(url) || !HashVerifier.INSTANCE.isValidHashFormat(sha256)) {
            result.error("invalid_argument", "url und sha256 (64 Hexzeichen) sind Pflicht", null);
            return;
        }
        try {
            DownloadUrlPolicy.INSTANCE.validateUrl(url, this.allowInsecure.invoke().booleanValue());
        } catch (InstallException e) {
            result.error(e.getCode(), e.getMessage(), null);
            return;
        }
        // compareAndSet tests and claims the flag in one atomic step, so two overlapping calls
        // cannot both get past this point.
        if (!this.busy.compareAndSet(false, true)) {
            result.error("busy", "Es läuft bereits ein Download oder eine Installation", null);
            return;
        }
        // No reply is sent here; runDownload answers the Result later through runOnMain.
        this.runInBackground.invoke((Runnable) () -> runDownload(this, url, sha256, result));
    }

    /**
     * Always downloads to the same file name inside updatesDir. busy is cleared before the reply
     * is posted, so once Flutter sees the outcome a new request can already start. An
     * InstallException keeps its own code; any other Throwable becomes io_error.
     */
    private static final void runDownload(UpdaterChannel channel, String url, String sha256, MethodChannel.Result result) {
        Intrinsics.checkNotNullParameter(result, "$result");
        try {
            File target = new File(channel.updatesDir, "SampleApp-update.apk");
            // allowInsecure is read again at this point. ProgressCallback forwards each progress
            // report to UpdateEvents.
            long bytes = channel.downloader.download(url, sha256, target, channel.allowInsecure.invoke().booleanValue(), ProgressCallback.INSTANCE);
            channel.busy.set(false);
            channel.runOnMain.invoke((Runnable) () -> deliverDownloadResult(result, target, bytes));
        } catch (InstallException error) {
            channel.busy.set(false);
            channel.runOnMain.invoke((Runnable) () -> deliverDownloadError(result, error));
        } catch (Throwable throwable) {
            channel.busy.set(false);
            channel.runOnMain.invoke((Runnable) () -> deliverDownloadFailure(result, throwable));
        }
    }

    /**
     * The returned absolute path is what a later install call passes back as "path".
     * resolveUpdateFile accepts it because the file sits directly in updatesDir and its fixed name
     * ends in .apk.
     */
    private static final void deliverDownloadResult(MethodChannel.Result result, File file, long bytes) {
        Intrinsics.checkNotNullParameter(result, "$result");
        Intrinsics.checkNotNullParameter(file, "$target");
        Pair[] entries = new Pair[2];
        entries[0] = TuplesKt.to("path", file.getAbsolutePath());
        entries[1] = TuplesKt.to("bytes", bytes);
        result.success(MapsKt.mapOf(entries));
    }

    private static final void deliverDownloadError(MethodChannel.Result result, InstallException installException) {
        Intrinsics.checkNotNullParameter(result, "$result");
        Intrinsics.checkNotNullParameter(installException, "$e");
        result.error(installException.getCode(), installException.getMessage(), null);
    }

    private static final void deliverDownloadFailure(MethodChannel.Result result, Throwable error) {
        Intrinsics.checkNotNullParameter(result, "$result");
        Intrinsics.checkNotNullParameter(error, "$e");
        String message = error.getMessage();
        // With no message, the simple class name is used instead, for example
        // "NullPointerException".
        result.error("io_error", message == null ? error.getClass().getSimpleName() : message, null);
    }

    /**
     * Checks run in this order: arguments, path containment, file existence, install permission,
     * and only then busy. Without the unknown-apps permission it opens the settings screen and
     * replies with success and status permission_required; no install starts and busy is left
     * untouched.
     */
    private final void startInstall(MethodCall call, MethodChannel.Result result) {
        String path = (String) call.argument("path");
        String sha256 = (String) call.argument("sha256");
        if (path == null || StringsKt.isBlank(path) || !HashVerifier.INSTANCE.isValidHashFormat(sha256)) {
            result.error("invalid_argument", "path und sha256 (64 Hexzeichen) sind Pflicht", null);
            return;
        }
        File file = UpdateFiles.INSTANCE.resolveUpdateFile(this.updatesDir, path);
        if (file == null) {
            result.error("invalid_path", "Die Datei liegt nicht im Update-Verzeichnis", null);
            return;
        }
        // File and permission checks come before the busy claim, so a stale path or missing
        // permission never blocks other work.
        if (!file.isFile()) {
            result.error("file_missing", "Die heruntergeladene Datei existiert nicht mehr", null);
        } else if (!this.installer.canInstallUnknownApps()) {
            if (this.installer.openUnknownSourcesSettings()) {
                result.success(MapsKt.mapOf(TuplesKt.to("status", "permission_required")));
            } else {
                result.error("settings_unavailable", "Die Freigabe für unbekannte Quellen lässt sich auf diesem Gerät nicht öffnen", null);
            }
        } else if (!this.busy.compareAndSet(false, true)) {
            result.error("busy", "Es läuft bereits ein Download oder eine Installation", null);
        } else {
            this.runInBackground.invoke((Runnable) () -> runInstall(this, file, sha256, result));
        }
    }

    /**
     * A reply with status committed is sent once installApk returns without throwing. An
     * InstallException keeps its own code; anything else becomes install_failed. busy is released
     * before every reply.
     */
    private static final void runInstall(UpdaterChannel channel, File file, String sha256, MethodChannel.Result result) {
        Intrinsics.checkNotNullParameter(result, "$result");
        try {
            channel.installer.installApk(file, sha256);
            channel.busy.set(false);
            channel.runOnMain.invoke((Runnable) () -> deliverInstallCommitted(result));
        } catch (InstallException error) {
            channel.busy.set(false);
            channel.runOnMain.invoke((Runnable) () -> deliverInstallError(result, error));
        } catch (Throwable throwable) {
            channel.busy.set(false);
            channel.runOnMain.invoke((Runnable) () -> deliverInstallFailure(result, throwable));
        }
    }

    private static final void deliverInstallCommitted(MethodChannel.Result result) {
        Intrinsics.checkNotNullParameter(result, "$result");
        result.success(MapsKt.mapOf(TuplesKt.to("status", "committed")));
    }

    private static final void deliverInstallError(MethodChannel.Result result, InstallException installException) {
        Intrinsics.checkNotNullParameter(result, "$result");
        Intrinsics.checkNotNullParameter(installException, "$e");
        result.error(installException.getCode(), installException.getMessage(), null);
    }

    private static final void deliverInstallFailure(MethodChannel.Result result, Throwable error) {
        Intrinsics.checkNotNullParameter(result, "$result");
        Intrinsics.checkNotNullParameter(error, "$e");
        String message = error.getMessage();
        result.error("install_failed", message == null ? error.getClass().getSimpleName() : message, null);
    }

    @Override // io.flutter.plugin.common.MethodChannel.MethodCallHandler
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        Intrinsics.checkNotNullParameter(call, "call");
        Intrinsics.checkNotNullParameter(result, "result");
        String method = call.method;
        if (method != null) {
            switch (method) {
                case "ping":
                    result.success("ok");
                    return;
                case "sdkInt":
                    result.success(Integer.valueOf(Build.VERSION.SDK_INT));
                    return;
                case "canInstall":
                    result.success(Boolean.valueOf(this.installer.canInstallUnknownApps()));
                    return;
                case "download":
                    startDownload(call, result);
                    return;
                case "install":
                    startInstall(call, result);
                    return;
                case "cleanup":
                    // While busy is set, cleanup replies false without deleting anything, so a
                    // running download's file is left in place. Otherwise the reply is
                    // clearDirectory's result.
                    result.success(Boolean.valueOf(this.busy.get() ? false : UpdateFiles.INSTANCE.clearDirectory(this.updatesDir)));
                    return;
            }
        }
        result.notImplemented();
    }

    /**
     * Registers this object as the method handler and adds a stream handler that attaches and
     * detaches the UpdateEvents sink. Progress events before a listener attaches are dropped.
     */
    public final void registerChannels(BinaryMessenger messenger) {
        Intrinsics.checkNotNullParameter(messenger, "messenger");
        new MethodChannel(messenger, "de.telterex.tv/updater").setMethodCallHandler(this);
        new EventChannel(messenger, "de.telterex.tv/updater/progress").setStreamHandler(new EventStreamHandler());
    }

    /**
     * Each call builds its defaults afresh, so every instance made this way gets its own executor
     * thread, main Handler and installer.
     */
    public UpdaterChannel(Context context, Function0 allowInsecure, Downloader downloader, UpdateInstaller installer, File updatesDir, Function1 runInBackground, Function1 runOnMain, int mask, DefaultConstructorMarker marker) {
        // Each bit of mask selects the default for one parameter: 2 allowInsecure, 4 downloader, 8
        // installer, 16 updatesDir, 32 background runner, 64 main runner.
        this(context, (mask & 2) != 0 ? new DebugFlagSupplier(context) : allowInsecure, (mask & 4) != 0 ? new Downloader(0, 0, 0L, 0, 0L, null, null, 127, null) : downloader, (mask & 8) != 0 ? new UpdateInstaller(context) : installer, (mask & 16) != 0 ? UpdateFiles.INSTANCE.updatesDirectory(context) : updatesDir, (mask & 32) != 0 ? Companion.defaultBackgroundRunner() : runInBackground, (mask & 64) != 0 ? Companion.defaultMainRunner() : runOnMain);
    }

    // Insecure downloads are allowed by default only in debuggable builds.
    static final class DebugFlagSupplier extends Lambda<Boolean> implements Function0<Boolean> {
        final Context context;

        DebugFlagSupplier(Context context) {
            super(0);
            this.context = context;
        }

        @Override
        public final Boolean invoke() {
            // Reads the debuggable flag on every invoke instead of caching it.
            return UpdaterChannel.Companion.isDebuggable(this.context);
        }
    }

    /**
     * Adapts an ExecutorService to the Function1 form the channel expects. Each invoke hands the
     * Runnable to the service and returns Unit.
     */
    static final class ExecutorRunner extends Lambda<Unit> implements Function1<Runnable, Unit> {
        final ExecutorService service;

        ExecutorRunner(ExecutorService executor) {
            super(1);
            this.service = executor;
        }

        public final void execute(Runnable it) {
            Intrinsics.checkNotNullParameter(it, "it");
            this.service.execute(it);
        }

        @Override
        public Unit invoke(Runnable runnable) {
            execute(runnable);
            return Unit.INSTANCE;
        }
    }

    /**
     * Adapts a Handler to the same Function1 form. Runnables run on the handler's looper thread,
     * which is the main thread for the default runner.
     */
    static final class HandlerRunner extends Lambda<Unit> implements Function1<Runnable, Unit> {
        final Handler handler;

        HandlerRunner(Handler handler) {
            super(1);
            this.handler = handler;
        }

        public final void post(Runnable it) {
            Intrinsics.checkNotNullParameter(it, "it");
            this.handler.post(it);
        }

        @Override
        public Unit invoke(Runnable runnable) {
            post(runnable);
            return Unit.INSTANCE;
        }
    }

    public static final class RunnerFactory {
        public RunnerFactory(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        private RunnerFactory() {
        }

        /**
         * A daemon thread, so an idle updater thread does not keep the JVM from exiting.
         */
        private static final Thread newUpdaterThread(Runnable it) {
            Thread thread = new Thread(it, "sampleapp-updater");
            thread.setDaemon(true);
            return thread;
        }

        private final Function1<Runnable, Unit> defaultBackgroundRunner() {
            // The single worker makes download and install tasks queue and run one at a time on
            // the named thread.
            ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> newUpdaterThread(runnable));
            return new ExecutorRunner(executor);
        }

        private final Function1<Runnable, Unit> defaultMainRunner() {
            Handler handler = new Handler(Looper.getMainLooper());
            return new HandlerRunner(handler);
        }

        /**
         * True when the FLAG_DEBUGGABLE bit is set in the application's flags.
         */
        public final boolean isDebuggable(Context context) {
            Intrinsics.checkNotNullParameter(context, "context");
            ApplicationInfo info = context.getApplicationInfo();
            return (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        }
    }

    /**
     * A stateless singleton passed to every download. It unboxes the two Long values and forwards
     * them, so Flutter receives a map such as {event: progress, bytes: 512, total: 2048} on the
     * main thread.
     */
    static final class ProgressCallback extends Lambda<Unit> implements Function2<Long, Long, Unit> {
        public static final ProgressCallback INSTANCE = new ProgressCallback();

        ProgressCallback() {
            super(2);
        }

        public final void reportProgress(long done, long total) {
            UpdateEvents.INSTANCE.sendProgressEvent(done, total);
        }

        @Override
        public Unit invoke(Long done, Long total) {
            reportProgress(done.longValue(), total.longValue());
            return Unit.INSTANCE;
        }
    }

    /**
     * Only one listener is kept: a new onListen replaces the previous sink, and onCancel clears
     * it, so later events are dropped until the next listen.
     */
    public static final class EventStreamHandler implements EventChannel.StreamHandler {
        @Override // io.flutter.plugin.common.EventChannel.StreamHandler
        public void onListen(Object arguments, EventChannel.EventSink events) {
            UpdateEvents.INSTANCE.setSink(events);
        }

        @Override // io.flutter.plugin.common.EventChannel.StreamHandler
        public void onCancel(Object arguments) {
            UpdateEvents.INSTANCE.clearSink();
        }
    }
}

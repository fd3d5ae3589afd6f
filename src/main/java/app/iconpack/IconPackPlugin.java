/*
 * Bridges Flutter calls to IconPackManager over a MethodChannel. onMethodCall validates arguments
 * on the calling thread, answers ping directly, sends getIcon and listIconPacks to the icon pool
 * and the picker calls to the picker pool. runOnWorker resolves the lazily built manager on the
 * worker, then posts the value or an error back through MainThreadExecutor. Both pools are static
 * and run two daemon threads each: the icon pool queues in FIFO order, while the picker pool runs
 * the newest request first.
 */
package app.iconpack;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import kotlin.collections.MapsKt;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.ResultKt;
import kotlin.TuplesKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;

/**
 * Flutter-Kanal zum Icon-Pack-Subsystem. Die Hauptarbeit erledigt [IconPackManager].
 * Jeder Aufruf wird auf einen Worker-Executor verschoben; die Antwort geht über den
 * Main-Thread zurück.
 */
public final class IconPackPlugin implements MethodChannel.MethodCallHandler {

    private static final String TAG = "LumenboxIconPack";

    public static final Companion Companion = new Companion();

    /**
     * Two fixed threads with an unbounded FIFO queue, so submissions are not rejected for
     * capacity.
     */
    private static final Executor ICON_EXECUTOR = new ThreadPoolExecutor(
            2, 2, 0L, TimeUnit.MILLISECONDS,
            new LinkedBlockingQueue<>(), Companion.newThreadFactory("lumenbox-icon"));

    private static final Executor PICKER_EXECUTOR = Companion.defaultLifoPool(2, "lumenbox-picker");

    /**
     * Resolves to an IconPackManager; getValue is called only inside worker blocks, so the manager
     * is never built on the main thread.
     */
    private final Lazy engineProvider;
    private final Lazy iconWorker;
    // Getrennter Worker für den Picker.
    private final Lazy pickerWorker;
    /**
     * Receives every reply; the default is MainThreadExecutor, which posts to the main looper.
     */
    private final Executor mainThread;

    public IconPackPlugin(Context context) {
        // The three providers come from kotlin.LazyKt.lazy, so the engine and the executors are resolved on
        // first getValue, not here.
        this(
                LazyKt.lazy(new EngineFactory(context)),
                LazyKt.lazy(IconExecutorFactory.INSTANCE),
                LazyKt.lazy(PickerExecutorFactory.INSTANCE),
                MainThreadExecutor.INSTANCE);
    }

    /** Konstruktor mit vorgegebenen Abhängigkeiten; die Engine wird erst beim ersten Aufruf aufgelöst. */
    public IconPackPlugin(
            Lazy engineProvider,
            Lazy iconWorker,
            Lazy pickerWorker,
            Executor mainThread) {
        this.engineProvider = engineProvider;
        this.iconWorker = iconWorker;
        this.pickerWorker = pickerWorker;
        this.mainThread = mainThread;
    }

    public static final Executor getIconExecutor() {
        return ICON_EXECUTOR;
    }

    public static final Executor getPickerExecutor() {
        return PICKER_EXECUTOR;
    }

    /**
     * Must run before Dart sends calls on this channel; otherwise they have no handler.
     */
    public final void register(BinaryMessenger messenger) {
        new MethodChannel(messenger, "de.telterex.tv/iconpack").setMethodCallHandler(this);
    }

    /**
     * Exceptions from block are caught and wrapped with ResultKt.createFailure, so the main thread
     * always gets exactly one success or error per call. A null value, such as getIcon finding no
     * icon, is sent as success(null).
     */
    private void runOnWorker(Lazy worker, MethodChannel.Result result, Function0 block) {
        ((Executor) worker.getValue()).execute(() -> {
            Object outcome;
            try {
                outcome = block.invoke();
            } catch (Throwable cause) {
                Log.w(TAG, "Icon-Pack-Aufruf fehlgeschlagen: " + cause.getMessage());
                outcome = ResultKt.createFailure(cause);
            }
            final Object reply = outcome;
            // Ergebnis über den Main-Looper zurückgeben.
            mainThread.execute(() -> {
                // Only the catch path produces a Result.Failure; any plain value from block counts
                // as success.
                Throwable failure = (reply instanceof kotlin.Result.Failure ? ((kotlin.Result.Failure) reply).exception : null);
                if (failure == null) {
                    result.success(reply);
                } else {
                    result.error("iconpack_failed", failure.getMessage(), null);
                }
            });
        });
    }

    private void replyBadArguments(MethodCall call, MethodChannel.Result result) {
        result.error("bad_arguments", "Fehlende oder ung\u00fcltige Argumente f\u00fcr " + call.method, null);
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        String method = call.method;
        // A null method name falls through to notImplemented.
        if (method != null) {
            switch (method) {
                // Answered synchronously without touching the manager or any executor.
                case "ping":
                    result.success("ok");
                    return;
                case "getIcon": {
                    String pack = call.argument("pack");
                    String packageName = call.argument("packageName");
                    if (pack == null || packageName == null) {
                        replyBadArguments(call, result);
                        return;
                    }
                    // activityName is optional; a null or blank value makes the manager pick
                    // candidates itself.
                    String activityName = call.argument("activityName");
                    runOnWorker(iconWorker, result, () ->
                            ((IconPackManager) engineProvider.getValue()).getIcon(pack, packageName, activityName));
                    return;
                }
                case "listIconPacks":
                    runOnWorker(iconWorker, result, () -> {
                        Iterable packs = ((IconPackManager) engineProvider.getValue()).listIconPacks();
                        // The size hint comes from kotlin.collections.CollectionsKt.collectionSizeOrDefault with a fallback of 10.
                        Collection entries = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(packs, 10));
                        for (PackInfo pack : (Iterable<PackInfo>) packs) {
                            // The packageName key carries the pack id, not an app package.
                            entries.add(MapsKt.mapOf(
                                    TuplesKt.to("packageName", pack.getPackId()),
                                    TuplesKt.to("label", pack.getPackLabel())));
                        }
                        return entries;
                    });
                    return;
                case "listPackDrawables": {
                    String pack = call.argument("pack");
                    if (pack == null) {
                        replyBadArguments(call, result);
                        return;
                    }
                    // Picker work runs on the LIFO pool, so the newest listing is served first.
                    runOnWorker(pickerWorker, result, () ->
                            ((IconPackManager) engineProvider.getValue()).listDrawables(pack));
                    return;
                }
                case "getDrawable": {
                    String pack = call.argument("pack");
                    String name = call.argument("name");
                    if (pack == null || name == null) {
                        replyBadArguments(call, result);
                        return;
                    }
                    runOnWorker(pickerWorker, result, () ->
                            ((IconPackManager) engineProvider.getValue()).getDrawable(pack, name));
                    return;
                }
                default:
                    break;
            }
        }
        result.notImplemented();
    }

    public static final class Companion {

        private NamedThreadFactory newThreadFactory(String name) {
            return new NamedThreadFactory(name);
        }

        // Executor mit LIFO-Deque: neue Aufträge werden vor ältere gestellt.
        public final Executor defaultLifoPool(int threads, String name) {
            // Core and maximum size are equal and the deque is unbounded, so the pool never grows
            // past threads and queued work goes through LifoTaskQueue.
            return new ThreadPoolExecutor(
                    threads, threads, 0L, TimeUnit.MILLISECONDS, new LifoTaskQueue(), newThreadFactory(name));
        }

        private Companion() {
        }
    }

    /**
     * Overrides the insertion methods to add at the head while removal still takes from the head,
     * so the newest waiting task runs next. Example: with both threads busy, tasks A, B and C
     * queued in that order run as C, B, A.
     */
    private static final class LifoTaskQueue extends LinkedBlockingDeque<Runnable> {

        @Override
        public boolean add(Runnable e) {
            addFirst(e);
            return true;
        }

        @Override
        public boolean offer(Runnable e) {
            return offerFirst(e);
        }

        @Override
        public void put(Runnable e) throws InterruptedException {
            putFirst(e);
        }
    }

    static final class MainThreadExecutor implements Executor {

        public static final MainThreadExecutor INSTANCE = new MainThreadExecutor();

        /**
         * The Handler is created on the first execute, not when the class loads.
         */
        private static final Lazy handler = LazyKt.lazy(MainHandlerFactory.INSTANCE);

        private Handler getHandler() {
            return (Handler) handler.getValue();
        }

        @Override
        public void execute(Runnable command) {
            getHandler().post(command);
        }

        private MainThreadExecutor() {
        }
    }
}

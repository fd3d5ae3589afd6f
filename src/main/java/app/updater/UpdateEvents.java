/*
 * Forwards updater events to one Flutter event sink and always delivers them on the Android main
 * thread. postEvent queues each map on a main-looper Handler. The queued delivery reads the sink
 * only when it runs, so an event posted while no listener is attached is dropped. The send helpers
 * build small maps that share an "event" key.
 */
package app.updater;

import android.os.Handler;
import android.os.Looper;

import io.flutter.plugin.common.EventChannel;

import java.util.Map;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;

public final class UpdateEvents {
    /**
     * Volatile because the sink is set and cleared from channel callbacks but read inside
     * deliveries on the main thread.
     */
    private static volatile EventChannel.EventSink sink;
    public static final UpdateEvents INSTANCE = new UpdateEvents();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private UpdateEvents() {
    }

    private static final void deliver(Map event) {
        Intrinsics.checkNotNullParameter(event, "$event");
        // The field is read once into a local, so a clearSink between the null check and the call
        // cannot lead to a null dereference.
        EventChannel.EventSink eventSink = sink;
        if (eventSink != null) {
            eventSink.success(event);
        }
    }

    public final void setSink(EventChannel.EventSink eventSink) {
        sink = eventSink;
    }

    public final void clearSink() {
        sink = null;
    }

    public final void postEvent(Map event) {
        Intrinsics.checkNotNullParameter(event, "event");
        mainHandler.post(() -> deliver(event));
    }

    public final void sendInstallEvent(int status, String message) {
        Pair[] entries = new Pair[3];
        entries[0] = TuplesKt.to("event", "install");
        entries[1] = TuplesKt.to("status", Integer.valueOf(status));
        entries[2] = TuplesKt.to("message", message);
        postEvent(MapsKt.mapOf(entries));
    }

    public final void sendProgressEvent(long bytes, long total) {
        Pair[] entries = new Pair[3];
        entries[0] = TuplesKt.to("event", "progress");
        entries[1] = TuplesKt.to("bytes", Long.valueOf(bytes));
        entries[2] = TuplesKt.to("total", Long.valueOf(total));
        postEvent(MapsKt.mapOf(entries));
    }
}

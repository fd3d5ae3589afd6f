/*
 * Wraps a WindowInfoTracker so Java callers can get window layout updates through callbacks as
 * well as through Kotlin flows. windowLayoutInfo passes straight through to the wrapped tracker.
 * addListener collects that same flow and hands each emission to the consumer on the given
 * executor through the CallbackToFlowAdapter. removeListener needs the same consumer instance,
 * because disconnect receives only the consumer to find the registration.
 */
package app.window;

import android.app.Activity;

import kotlinx.coroutines.flow.Flow;
import java.util.concurrent.Executor;
import kotlin.jvm.internal.Intrinsics;
import androidx.core.util.Consumer;
import androidx.window.java.core.CallbackToFlowAdapter;
import androidx.window.layout.WindowInfoTracker;

public final class WindowInfoAdapter implements WindowInfoTracker {
    private final CallbackToFlowAdapter registry;
    private final WindowInfoTracker tracker;

    public WindowInfoAdapter(WindowInfoTracker tracker) {
        // Each wrapper gets its own adapter, so listeners added through one wrapper cannot be
        // removed through another.
        this(tracker, new CallbackToFlowAdapter());
    }

    @Override
    public Flow windowLayoutInfo(Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        return this.tracker.windowLayoutInfo(activity);
    }

    private WindowInfoAdapter(WindowInfoTracker tracker, CallbackToFlowAdapter registry) {
        Intrinsics.checkNotNullParameter(tracker, "tracker");
        this.tracker = tracker;
        this.registry = registry;
    }

    public final void addListener(Activity activity, Executor executor, Consumer consumer) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(executor, "executor");
        Intrinsics.checkNotNullParameter(consumer, "consumer");
        // A new flow is requested from the tracker for this activity on every call.
        this.registry.connect(executor, consumer, this.tracker.windowLayoutInfo(activity));
    }

    public final void removeListener(Consumer consumer) {
        Intrinsics.checkNotNullParameter(consumer, "consumer");
        this.registry.disconnect(consumer);
    }
}

/*
 * Serves as the default decorator in WindowLayoutTrackerFactory.Companion, applied to each tracker
 * that createTracker builds; the null check makes a null tracker throw instead of being returned.
 */
package app.windowlayout;

import kotlin.jvm.internal.Intrinsics;

/**
 * Pass-through filter: hands back the same tracker it receives, unchanged.
 */
final class IdentityTrackerFilter implements androidx.window.layout.WindowInfoTrackerDecorator {
    public static final IdentityTrackerFilter INSTANCE = new IdentityTrackerFilter();

    private IdentityTrackerFilter() {
    }

    @Override
    public androidx.window.layout.WindowInfoTracker decorate(androidx.window.layout.WindowInfoTracker tracker) {
        Intrinsics.checkNotNullParameter(tracker, "tracker");
        return tracker;
    }
}

/*
 * Builds WindowInfoTracker instances for a Context, choosing the extensions backend when the
 * device provides one and the sidecar backend otherwise, then passing the tracker through a
 * decorator. The companion also exposes the log tag and debug flag that ExtensionsLoader reads.
 * The interface declares createLayoutTracker, which gives a Flow for an Activity.
 */
package app.windowlayout;

import android.app.Activity;
import android.content.Context;

import kotlin.jvm.internal.Reflection;
import androidx.window.layout.adapter.WindowBackend;
import androidx.window.layout.adapter.sidecar.SidecarWindowBackend;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.flow.Flow;

public interface WindowLayoutTrackerFactory {
    final class Companion {
        private static final String TAG = Reflection.getOrCreateKotlinClass(WindowLayoutTrackerFactory.class).getSimpleName();
        /**
         * A Kotlin lazy holder around ExtensionsLoader, so the extension probe runs on first use
         * and its result, including null, is reused for every later tracker.
         */
        private static final Lazy extensionsProvider = LazyKt.lazy(ExtensionsLoader.INSTANCE);

        static final private boolean DEBUG = false;

        public final WindowBackend getWindowExtensions() {
            return (WindowBackend) extensionsProvider.getValue();
        }

        public static final Companion INSTANCE = new Companion();

        private Companion() {
        }

        public final androidx.window.layout.WindowInfoTracker createTracker(Context context) {
            Intrinsics.checkNotNullParameter(context, "context");
            WindowBackend backend = getWindowExtensions();
            // Without window extensions, fall back to the sidecar backend.
            if (backend == null) {
                backend = SidecarWindowBackend.Companion.getInstance(context);
            }
            // factory is IdentityTrackerFilter, so the WindowInfoTrackerImpl built from the compat
            // metrics calculator and the chosen backend is returned unchanged.
            return factory.decorate(new androidx.window.layout.WindowInfoTrackerImpl(androidx.window.layout.WindowMetricsCalculatorCompat.INSTANCE, backend));
        }

        public static String getTag() {
            return TAG;
        }

        private static androidx.window.layout.WindowInfoTrackerDecorator factory = IdentityTrackerFilter.INSTANCE;

        public static boolean isDebug() {
            return DEBUG;
        }
    }

    Flow createLayoutTracker(Activity activity);
    WindowLayoutTrackerFactory.Companion Companion = WindowLayoutTrackerFactory.Companion.INSTANCE;
}

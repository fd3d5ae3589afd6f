/*
 * Declares how an Activity's WindowMetrics are obtained, plus a companion whose getTracker passes
 * WindowMetricsCalculatorCompat.INSTANCE through trackerProvider.
 */
package app.windowlayout;

import android.app.Activity;
import kotlin.jvm.functions.Function1;

public interface WindowInfoSource {
    final class Companion {
        /**
         * Defaults to IdentityMapper, so getTracker returns the compat calculator itself; the
         * field is private and never reassigned in this file.
         */
        private static Function1 trackerProvider = IdentityMapper.INSTANCE;

        private Companion() {
        }

        public final androidx.window.layout.WindowMetricsCalculator getTracker() {
            return (androidx.window.layout.WindowMetricsCalculator) trackerProvider.invoke(androidx.window.layout.WindowMetricsCalculatorCompat.INSTANCE);
        }

        public static final Companion INSTANCE = new Companion();
    }

    androidx.window.layout.WindowMetrics getLayoutInfo(Activity activity);
    WindowInfoSource.Companion Companion = WindowInfoSource.Companion.INSTANCE;
}

package app.windowlayout;

import android.app.Activity;
import android.content.Context;

import s2.a0_2;

public interface WindowLayoutTrackerFactory {
    final class Companion {
        private static final String TAG = a0_2.b(WindowLayoutTrackerFactory.class).b();
        /**
         * Extensions are loaded once, lazily, by ExtensionsLoader on first getValue(); a null
         * result is kept as the value too.
         */
        private static final f2.e_2 extensionsProvider = f2.f_2.b(ExtensionsLoader.INSTANCE);

        /**
         * Compile-time false, so the failure log in ExtensionsLoader never runs unless this is
         * changed.
         */
        static final private boolean DEBUG = false;

        public final a1.a_2 getWindowExtensions() {
            return (a1.a_2) extensionsProvider.getValue();
        }

        public static final Companion INSTANCE = new Companion();

        private Companion() {
        }

        /**
         * Prefers window extensions, otherwise the sidecar backend, then passes the result through
         * the current filter.
         */
        public final WindowLayoutTrackerFactory createTracker(Context context) {
            s2.l_2.e(context, "context");
            a1.a_2 backend = getWindowExtensions();
            // Without window extensions, fall back to the sidecar backend.
            if (backend == null) {
                backend = androidx.window.layout.adapter.sidecar.b_2.c.a(context);
            }
            return factory.filter(new DefaultWindowLayoutTrackerFactory(DefaultWindowInfoSource.INSTANCE, backend));
        }

        public static String getTag() {
            return TAG;
        }

        /**
         * Defaults to the identity filter, so createTracker returns the default factory as is.
         */
        private static WindowLayoutFilter factory = IdentityTrackerFilter.INSTANCE;

        public static boolean isDebug() {
            return DEBUG;
        }
    }

    e3.d_2 createLayoutTracker(Activity activity);
    WindowLayoutTrackerFactory.Companion Companion = WindowLayoutTrackerFactory.Companion.INSTANCE;
}

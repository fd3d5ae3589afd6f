package app.windowlayout;

import android.app.Activity;

public interface WindowInfoSource {
    final class Companion {
        /**
         * Mapper applied to the default source; the identity mapper returns it unchanged.
         */
        private static r2.l_2 trackerProvider = IdentityMapper.INSTANCE;

        private Companion() {
        }

        public final WindowInfoSource getTracker() {
            return (WindowInfoSource) trackerProvider.g(DefaultWindowInfoSource.INSTANCE);
        }

        public static final Companion INSTANCE = new Companion();
    }

    WindowInfo getLayoutInfo(Activity activity);
    WindowInfoSource.Companion Companion = WindowInfoSource.Companion.INSTANCE;
}

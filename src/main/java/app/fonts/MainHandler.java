package app.fonts;

import android.os.Handler;
import android.os.Looper;

/** The handler on which font fetch results are delivered. */
final class MainHandler {
    private MainHandler() {
    }

    /**
     * Builds a new Handler on each call; callers do not share one instance.
     */
    static Handler get() {
        return new Handler(Looper.getMainLooper());
    }
}

/*
 * Builds the default poster: a function that posts each Runnable to a Handler bound to the main
 * Looper, so replies and state events reach the channel on the main thread. Each invoke creates
 * its own Handler, and the Lazy in the handler class calls invoke at most once.
 */
package launcher;

import android.os.Handler;
import android.os.Looper;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class PosterProvider extends Lambda implements Function0 {
    public static final PosterProvider INSTANCE = new PosterProvider();

    PosterProvider() {
        super(0);
    }

    @Override
    public final Function1 invoke() {
        final Handler handler = new Handler(Looper.getMainLooper());
        return new Function1() {
            @Override
            public Object invoke(Object obj) {
                post((Runnable) obj);
                return Unit.INSTANCE;
            }

            public final void post(Runnable runnable) {
                handler.post(runnable);
            }
        };
    }
}

/*
 * Supplies, through invoke, the default executor for operations: a single-thread executor whose
 * only worker is a daemon thread with a fixed name. Queued tasks therefore run one at a time in
 * submission order, and the thread never keeps the process alive.
 */
package launcher;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class ExecutorProvider extends Lambda implements Function0 {
    public static final ExecutorProvider INSTANCE = new ExecutorProvider();

    ExecutorProvider() {
        super(0);
    }

    private static final Thread newThread(Runnable runnable) {
        Thread thread = new Thread(runnable, "example-launcher-manager");
        thread.setDaemon(true);
        return thread;
    }

    @Override
    public final ExecutorService invoke() {
        return Executors.newSingleThreadExecutor(runnable -> newThread(runnable));
    }
}

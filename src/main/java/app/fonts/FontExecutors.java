/*
 * Provides the threading used for font loading. createThreadPool builds a pool with at most one
 * worker, and each worker sets its own process thread priority before running tasks.
 * executeWithCallback runs a Callable on an executor and posts the value through the Handler from
 * MainHandler.get(). awaitWithTimeout blocks the caller until a submitted Callable finishes or the
 * time runs out.
 */
package app.fonts;

import android.os.Handler;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import androidx.core.util.Consumer;

abstract class FontExecutors {

    /**
     * Threads from this factory carry a name and a priority, and they apply that priority only
     * once they start running.
     */
    private static class PriorityThreadFactory implements ThreadFactory {
        private String threadName;
        private int priority;

        PriorityThreadFactory(String name, int priority) {
            this.threadName = name;
            this.priority = priority;
        }

        @Override
        public Thread newThread(Runnable runnable) {
            return new PriorityThread(runnable, threadName, priority);
        }

        private static class PriorityThread extends Thread {
            private final int priority;

            PriorityThread(Runnable runnable, String name, int priority) {
                super(runnable, name);
                this.priority = priority;
            }

            @Override
            public void run() {
                // The priority is set here, inside run on the new thread, because
                // Process.setThreadPriority changes the calling thread. Calling it in newThread
                // would change the thread that creates the worker instead.
                android.os.Process.setThreadPriority(priority);
                super.run();
            }
        }
    }

    /**
     * Computes a value on the executor thread and delivers it to the callback on the handler's
     * thread.
     */
    private static class CallbackTask implements Runnable {
        private Callable callable;
        private Consumer callback;
        private Handler handler;

        CallbackTask(Handler handler, Callable callable, Consumer callback) {
            this.callable = callable;
            this.callback = callback;
            this.handler = handler;
        }

        @Override
        public void run() {
            Object value = null;
            try {
                value = callable.call();
            } catch (Exception ignored) {}
            final Object valueToSend = value;
            final Consumer callback = this.callback;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.accept(valueToSend);
                }
            });
        }
    }

    /**
     * With a core size of 0, a maximum of 1 and an unbounded queue, the first task starts one
     * worker and later tasks wait in submission order. The pool therefore runs at most one task at
     * a time.
     */
    static ThreadPoolExecutor createThreadPool(String name, int priority, int keepAliveTimeMs) {
        PriorityThreadFactory threadFactory = new PriorityThreadFactory(name, priority);
        ThreadPoolExecutor executor = new ThreadPoolExecutor(0, 1, keepAliveTimeMs,
                TimeUnit.MILLISECONDS, new LinkedBlockingDeque<Runnable>(), threadFactory);
        // Lets the idle worker end after keepAliveTimeMs. ThreadPoolExecutor rejects this call
        // with IllegalArgumentException unless keepAliveTimeMs is greater than 0.
        executor.allowCoreThreadTimeOut(true);
        return executor;
    }

    static void executeWithCallback(Executor executor, Callable callable, Consumer callback) {
        Handler handler = MainHandler.get();
        executor.execute(new CallbackTask(handler, callable, callback));
    }

    /**
     * A failure inside the callable reaches the caller as a RuntimeException wrapping the
     * ExecutionException. A timeout is reported as InterruptedException so callers handle one
     * type. The future is not cancelled, so a timed-out task keeps running.
     */
    static Object awaitWithTimeout(ExecutorService executor, final Callable callable, int timeoutMs) throws InterruptedException {
        Future<Object> future = executor.submit(callable);
        try {
            return future.get(timeoutMs, TimeUnit.MILLISECONDS);
        } catch (ExecutionException e) {
            throw new RuntimeException(e);
        } catch (InterruptedException e) {
            throw e;
        } catch (TimeoutException e) {
            throw new InterruptedException("timeout");
        }
    }
}

/*
 * Default sleeper for SelfHealer's retry pause: blocks the calling thread for the given number of
 * milliseconds.
 */
package de.telterex.tv.launchermanager.service;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class ThreadSleeper extends Lambda<Unit> implements Function1<Long, Unit> {
    public static final ThreadSleeper INSTANCE = new ThreadSleeper();

    public final void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (Throwable e) {
            // An InterruptedException leaves unchecked and unwrapped, reaching the caller of
            // SelfHealer.run, which SelfHealReceiver catches and logs.
            throw rethrow(e);
        }
    }

    @Override
    public Unit invoke(Long millis) {
        this.sleep(millis);
        return Unit.INSTANCE;
    }

    ThreadSleeper() {
        super(1);
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

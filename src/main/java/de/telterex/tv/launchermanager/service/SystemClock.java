package de.telterex.tv.launchermanager.service;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Wall-clock time, so a change of the system time moves the computed approval expiry.
 */
final class SystemClock extends Lambda<Long> implements Function0<Long> {
    public static final SystemClock INSTANCE = new SystemClock();

    @Override
    public final Long invoke() {
        return System.currentTimeMillis();
    }

    SystemClock() {
        super(0);
    }
}

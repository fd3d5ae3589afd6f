/*
 * Supplies the current wall-clock time in epoch milliseconds as a no-argument Kotlin function, the
 * clock used wherever a caller omits one.
 */
package de.telterex.tv.launchermanager.service;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class CurrentTimeClock extends Lambda<Long> implements Function0<Long> {
    public static final CurrentTimeClock INSTANCE = new CurrentTimeClock();

    @Override
    public final Long invoke() {
        return System.currentTimeMillis();
    }

    CurrentTimeClock() {
        super(0);
    }
}

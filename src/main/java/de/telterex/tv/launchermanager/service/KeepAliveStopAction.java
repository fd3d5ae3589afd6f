/*
 * Default stop action of KeepAliveJobService: cancels the operation that the controller from
 * AdbSessionProvider is running, so a job stopped by the system ends its ADB work.
 */
package de.telterex.tv.launchermanager.service;

import android.content.Context;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import app.adb.AdbSessionProvider;

/**
 * Bricht die laufende ADB-Operation ab, wenn der Job gestoppt wird.
 */
final class KeepAliveStopAction extends Lambda<Unit> implements Function1<Context, Unit> {
    public static final KeepAliveStopAction INSTANCE = new KeepAliveStopAction();

    public final void stop(Context context) {
        AdbSessionProvider.INSTANCE.getInstance(context).cancel();
    }

    @Override
    public Unit invoke(Context context) {
        stop(context);
        // Unit is returned only to satisfy the Kotlin function type; KeepAliveJobService ignores
        // it.
        return Unit.INSTANCE;
    }

    KeepAliveStopAction() {
        super(1);
    }
}

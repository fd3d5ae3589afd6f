/*
 * Default start action of KeepAliveJobService: each run builds a fresh KeepAliveManager from the
 * context and performs one keepalive with the PERIODIC trigger and no deadline.
 */
package de.telterex.tv.launchermanager.service;

import android.content.Context;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import app.launcher.prefs.KeepAliveTrigger;

/**
 * Startet einen periodischen Keepalive-Lauf.
 */
final class KeepAliveStartAction extends Lambda<KeepAliveResult> implements Function1<Context, KeepAliveResult> {
    public static final KeepAliveStartAction INSTANCE = new KeepAliveStartAction();

    public final KeepAliveResult start(Context context) {
        // Mask 2 marks the deadline as omitted, so the null passed here means no time budget
        // check.
        return KeepAliveManager.ensureKeepAlive(KeepAliveManager.Companion.create(context), KeepAliveTrigger.PERIODIC, null, 2, null);
    }

    @Override
    public KeepAliveResult invoke(Context context) {
        return this.start(context);
    }

    KeepAliveStartAction() {
        super(1);
    }
}

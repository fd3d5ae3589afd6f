/*
 * Default heal action of SelfHealReceiver: builds a SelfHealer from the context with default
 * budget, retry delay, sleeper, clock and grace period, runs it once and returns the result.
 */
package de.telterex.tv.launchermanager.service;

import android.content.Context;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * Führt einen Selbstheilungslauf mit [SelfHealer] aus.
 */
final class SelfHealAction extends Lambda<SelfHealResult> implements Function1<Context, SelfHealResult> {
    public static final SelfHealAction INSTANCE = new SelfHealAction();

    public final SelfHealResult runSelfHeal(Context context) {
        return SelfHealer.Companion.create(context).run();
    }

    @Override
    public SelfHealResult invoke(Context context) {
        return this.runSelfHeal(context);
    }

    SelfHealAction() {
        super(1);
    }
}

/*
 * Reacts to the boot-completed broadcast by running the heal action on its own thread, while
 * goAsync keeps the broadcast open. The worker logs the result or the error and then finishes the
 * pending result. The action sits in a volatile static field and is read once per run.
 */
package de.telterex.tv.launchermanager.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * Startet nach dem Hochfahren den Selbstheilungslauf in einem eigenen Thread.
 */
public final class SelfHealReceiver extends BroadcastReceiver {
    public static final Companion Companion = new Companion(null);

    private static volatile Function1<? super Context, SelfHealResult> healAction = SelfHealAction.INSTANCE;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action is ignored and the receiver returns without work.
        if (Intrinsics.areEqual(intent.getAction(), "android.intent.action.BOOT_COMPLETED")) {
            Context appContext = context.getApplicationContext();
            if (appContext == null) {
                appContext = context;
            }

            // goAsync lets the broadcast stay open past onReceive until finish is called, so the
            // work can leave the main thread.
            BroadcastReceiver.PendingResult result = this.goAsync();
            // Effectively final copy for the lambda, since appContext may be reassigned above.
            Context healContext = appContext;
            Thread thread = new Thread(() -> SelfHealReceiver.runSelfHeal(healContext, result), "telterex-selfheal");
            thread.start();
        }

    }

    private static void runSelfHeal(Context context, BroadcastReceiver.PendingResult result) {
        try {
            Function1<? super Context, SelfHealResult> action = healAction;
            // Any Throwable, including errors, is caught, so finish is still reached.
            SelfHealResult outcome = action.invoke(context);
            Log.i("TelteRexLM", "selfheal: Boot-Lauf beendet: " + outcome);
        } catch (Throwable e) {
            Log.w("TelteRexLM", "selfheal: Boot-Lauf fehlgeschlagen: " + e.getClass().getSimpleName() + ": " + e.getMessage());
        } finally {
            // Guards finish against a null pending result.
            if (result != null) {
                result.finish();
            }
        }
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }
    }
}

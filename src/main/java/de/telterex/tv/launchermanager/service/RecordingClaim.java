/*
 * Lets the self-heal apply worker and SelfHealer.runWithBudget compete for the same AtomicBoolean
 * through compareAndSet, so at most one side ever wins the claim.
 */
package de.telterex.tv.launchermanager.service;

import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

// Liefert nur beim ersten Aufruf true.
final class RecordingClaim extends Lambda<Boolean> implements Function0<Boolean> {
    final AtomicBoolean flag;

    @Override
    public final Boolean invoke() {
        return flag.compareAndSet(false, true);
    }

    RecordingClaim(AtomicBoolean flag) {
        super(0);
        this.flag = flag;
    }
}

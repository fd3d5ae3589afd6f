/*
 * Immutable outcome of an operation that changes package states: a success flag, the resulting
 * state, an optional failure code and message, and lists of changed and skipped packages and of
 * warnings. The mask constructor fills in defaults, and Companion.failed uses it to build a
 * failure result with empty lists. toMap exports the flag, the state as a nested map and the three
 * lists. Equality and hashing cover all seven fields.
 */
package app.adb;

import java.util.List;
import java.util.Map;
import kotlin.TuplesKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * Ergebnis eines Umschaltvorgangs, der Paketzustände ändert.
 *
 * @property message Optionale Meldung zum Ergebnis.
 */
public final class OperationResult {
    public static final Companion COMPANION = new Companion(null);
    private final boolean success;
    private final AdbState state;
    /**
     * Null when no failure code applies; equals compares it by reference and hashCode counts null
     * as 0.
     */
    private final AdbErrorCode failure;
    private final String message;
    private final List changedPackages;
    private final List skippedPackages;
    /**
     * Raw lists whose element types the callers decide; toMap places these list objects themselves
     * in the map.
     */
    private final List warnings;

    public OperationResult(
            boolean success,
            AdbState state,
            AdbErrorCode failure,
            String message,
            List changedPackages,
            List skippedPackages,
            List warnings) {
        // failure and message may be null; state and the three lists must not be.
        Intrinsics.checkNotNullParameter(state, "state");
        Intrinsics.checkNotNullParameter(changedPackages, "changedPackages");
        Intrinsics.checkNotNullParameter(skippedPackages, "skippedPackages");
        Intrinsics.checkNotNullParameter(warnings, "warnings");
        this.success = success;
        this.state = state;
        this.failure = failure;
        this.message = message;
        this.changedPackages = changedPackages;
        this.skippedPackages = skippedPackages;
        this.warnings = warnings;
    }

    /**
     * Defaults constructor: bit 4 sets failure to null, 8 sets message to null, and 16, 32 and 64
     * give each list the value of kotlin.collections.CollectionsKt.emptyList().
     */
    public OperationResult(boolean success, AdbState state, AdbErrorCode failure, String message, List changedPackages, List skippedPackages, List warnings, int mask, DefaultConstructorMarker marker) {
        // Bits 1 and 2 are never tested, so success and state always come from the arguments.
        this(success, state, (mask & 4) != 0 ? null : failure, (mask & 8) != 0 ? null : message, (mask & 16) != 0 ? CollectionsKt.emptyList() : changedPackages, (mask & 32) != 0 ? CollectionsKt.emptyList() : skippedPackages, (mask & 64) != 0 ? CollectionsKt.emptyList() : warnings);
    }

    public final List getChangedPackages() {
        return this.changedPackages;
    }

    public final AdbErrorCode getFailure() {
        return this.failure;
    }

    public final String getMessage() {
        return this.message;
    }

    public final boolean isSuccess() {
        return this.success;
    }

    public final Map toMap() {
        // The keys are ok, state, changedPackages, skippedPackages and warnings, in that order;
        // failure and message are not in the map.
        return MapsKt.mapOf(
                TuplesKt.to("ok", this.success),
                TuplesKt.to("state", this.state.toMap()),
                TuplesKt.to("changedPackages", this.changedPackages),
                TuplesKt.to("skippedPackages", this.skippedPackages),
                TuplesKt.to("warnings", this.warnings)
        );
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof OperationResult)) {
            return false;
        }
        OperationResult operationResult = (OperationResult) obj;
        if (this.success != operationResult.success) {
            return false;
        }
        if (!Intrinsics.areEqual(this.state, operationResult.state)) {
            return false;
        }
        if (this.failure != operationResult.failure) {
            return false;
        }
        if (!Intrinsics.areEqual(this.message, operationResult.message)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.changedPackages, operationResult.changedPackages)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.skippedPackages, operationResult.skippedPackages)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.warnings, operationResult.warnings)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // A 31-based fold over the seven fields, where a null failure or a null message
        // contributes 0 at its step.
        int hashCode = ((Boolean.hashCode(this.success) * 31) + this.state.hashCode()) * 31;
        AdbErrorCode adbErrorCode = this.failure;
        int hashCode2 = (hashCode + (adbErrorCode == null ? 0 : adbErrorCode.hashCode())) * 31;
        String str = this.message;
        return ((((((hashCode2 + (str != null ? str.hashCode() : 0)) * 31) + this.changedPackages.hashCode()) * 31) + this.skippedPackages.hashCode()) * 31) + this.warnings.hashCode();
    }

    @Override
    public String toString() {
        return "OperationResult(success=" + this.success + ", state=" + this.state + ", failure=" + this.failure + ", message=" + this.message + ", changedPackages=" + this.changedPackages + ", skippedPackages=" + this.skippedPackages + ", warnings=" + this.warnings + ")";
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * reason, message and current are all required to be non-null here.
         */
        public final OperationResult failed(AdbErrorCode reason, String message, AdbState current) {
            Intrinsics.checkNotNullParameter(reason, "reason");
            Intrinsics.checkNotNullParameter(message, "message");
            Intrinsics.checkNotNullParameter(current, "current");
            // Mask 112 is 16 + 32 + 64, so the three lists become empty while failure and message
            // keep the given values. For example, failed(code, "text", s) gives success false,
            // state s, failure code, message "text" and empty lists.
            return new OperationResult(false, current, reason, message, null, null, null, 112, null);
        }
    }
}

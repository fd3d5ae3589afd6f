/*
 * Immutable record of one run: its kind, success flag, failure label and time in ms.
 * AdbDebugManager builds one per recorded run and leaves reason null on success. toMap gives a
 * four-key map whose reason entry may be null, and equals, hashCode and toString cover all four
 * fields.
 */
package app.launcher.prefs;

import java.util.Map;
import kotlin.TuplesKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;

/**
 * Ergebnis des letzten Durchlaufs.
 */
public final class LastRun {
    private final String kind;
    private final boolean success;
    private final String reason;
    private final long timestampMs;

    public LastRun(String kind, boolean success, String reason, long timestampMs) {
        Intrinsics.checkNotNullParameter(kind, "kind");
        this.kind = kind;
        this.success = success;
        this.reason = reason;
        this.timestampMs = timestampMs;
    }

    public final long getTimestampMs() {
        return this.timestampMs;
    }

    public final String getReason() {
        return this.reason;
    }

    public final String getKind() {
        return this.kind;
    }

    public final boolean isSuccess() {
        return this.success;
    }

    /**
     * Keys match the field names; success and timestampMs are boxed.
     */
    public final Map toMap() {
        return MapsKt.mapOf(
            TuplesKt.to("kind", this.kind),
            TuplesKt.to("success", Boolean.valueOf(this.success)),
            TuplesKt.to("reason", this.reason),
            TuplesKt.to("timestampMs", Long.valueOf(this.timestampMs)));
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof LastRun)) {
            return false;
        }
        LastRun other = (LastRun) obj;
        if (!Intrinsics.areEqual(this.kind, other.kind)) {
            return false;
        }
        if (this.success != other.success) {
            return false;
        }
        if (!Intrinsics.areEqual(this.reason, other.reason)) {
            return false;
        }
        return this.timestampMs == other.timestampMs;
    }

    @Override
    public int hashCode() {
        // Hash with multiplier 31 over all four fields; a null reason counts as 0, consistent with
        // equals.
        int i = (((this.kind.hashCode() * 31) + Boolean.hashCode(this.success)) * 31) + (this.reason == null ? 0 : this.reason.hashCode());
        return (i * 31) + Long.hashCode(this.timestampMs);
    }

    @Override
    public String toString() {
        String kind = this.kind;
        boolean success = this.success;
        String reason = this.reason;
        long timestampMs = this.timestampMs;
        return "LastRun(kind=" + kind + ", success=" + success + ", reason=" + reason + ", timestampMs=" + timestampMs + ")";
    }
}

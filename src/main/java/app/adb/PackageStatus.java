/*
 * Immutable pairing of a package name with its PackageState, compared and hashed by both fields.
 * Besides the name and the state's wire name, toMap derives installed and enabled flags from the
 * state.
 */
package app.adb;

import java.util.Map;
import kotlin.TuplesKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;

/**
 * Zustand eines einzelnen, geprüften Pakets.
 *
 * @property name Paketname.
 * @property state Ermittelter Zustand.
 */
public final class PackageStatus {
    private final String name;
    private final PackageState state;

    public PackageStatus(String name, PackageState state) {
        Intrinsics.checkNotNullParameter(name, "name");
        Intrinsics.checkNotNullParameter(state, "state");
        this.name = name;
        this.state = state;
    }

    public final String getName() {
        return this.name;
    }

    public final PackageState getState() {
        return this.state;
    }

    public final Map toMap() {
        // installed is true for every state except NOT_INSTALLED, and enabled is true only for
        // ENABLED. DISABLED_OTHER therefore gives installed true and enabled false, and
        // NOT_INSTALLED gives false for both.
        return MapsKt.mapOf(
                TuplesKt.to("name", this.name),
                TuplesKt.to("state", this.state.getWireName()),
                TuplesKt.to("installed", this.state != PackageState.NOT_INSTALLED),
                TuplesKt.to("enabled", this.state == PackageState.ENABLED)
        );
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PackageStatus)) {
            return false;
        }
        PackageStatus packageStatus = (PackageStatus) obj;
        if (!Intrinsics.areEqual(this.name, packageStatus.name)) {
            return false;
        }
        return this.state == packageStatus.state;
    }

    @Override
    public int hashCode() {
        return (this.name.hashCode() * 31) + this.state.hashCode();
    }

    @Override
    public String toString() {
        return "PackageStatus(name=" + this.name + ", state=" + this.state + ")";
    }
}

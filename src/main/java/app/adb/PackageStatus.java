package app.adb;

import java.util.Map;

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
        s2.l_2.e(name, "name");
        s2.l_2.e(state, "state");
        this.name = name;
        this.state = state;
    }

    public final String getName() {
        return this.name;
    }

    public final PackageState getState() {
        return this.state;
    }

    /**
     * installed is true for every state but NOT_INSTALLED; enabled is true only for ENABLED, so
     * DISABLED_OTHER counts as installed but not enabled.
     */
    public final Map toMap() {
        return g2.c0_2.g(
                f2.p_2.a("name", this.name),
                f2.p_2.a("state", this.state.getWireName()),
                f2.p_2.a("installed", this.state != PackageState.NOT_INSTALLED),
                f2.p_2.a("enabled", this.state == PackageState.ENABLED)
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
        if (!s2.l_2.a(this.name, packageStatus.name)) {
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

package app.adb;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Vollständiger Manager-Zustand aller geprüften Pakete.
 *
 * @property ownPackage Paket der laufenden App.
 * @property pairingCodePending Ob ein gemeldeter Pairing-Code auf Abholung wartet.
 * @property unrecordedDisabledPackages Deaktivierte Pakete, die nicht als von der App
 * deaktiviert verbucht sind.
 */
public final class ManagerStatus {
    /**
     * Snapshot for one check; equality covers every field, so two snapshots compare equal only if
     * all checked values match.
     */
    private final AdbState state;
    private final StockPackages.PackageSet packageSet;
    private final List packages;
    private final boolean stockLauncherActive;
    private final boolean partiallyApplied;
    private final boolean writeSecureSettingsGranted;
    private final boolean homeResolvable;
    private final String ownPackage;
    private final int sdkInt;
    private final boolean pairingCodePending;
    private final List unrecordedDisabledPackages;

    public ManagerStatus(
            AdbState state,
            StockPackages.PackageSet packageSet,
            List packages,
            boolean stockLauncherActive,
            boolean partiallyApplied,
            boolean writeSecureSettingsGranted,
            boolean homeResolvable,
            String ownPackage,
            int sdkInt,
            boolean pairingCodePending,
            List unrecordedDisabledPackages) {
        // All reference fields are non-null; the check fails here rather than later in toMap or
        // hashCode.
        s2.l_2.e(state, "state");
        s2.l_2.e(packageSet, "packageSet");
        s2.l_2.e(packages, "packages");
        s2.l_2.e(ownPackage, "ownPackage");
        s2.l_2.e(unrecordedDisabledPackages, "unrecordedDisabledPackages");
        this.state = state;
        this.packageSet = packageSet;
        this.packages = packages;
        this.stockLauncherActive = stockLauncherActive;
        this.partiallyApplied = partiallyApplied;
        this.writeSecureSettingsGranted = writeSecureSettingsGranted;
        this.homeResolvable = homeResolvable;
        this.ownPackage = ownPackage;
        this.sdkInt = sdkInt;
        this.pairingCodePending = pairingCodePending;
        this.unrecordedDisabledPackages = unrecordedDisabledPackages;
    }

    public final StockPackages.PackageSet getPackageSet() {
        return this.packageSet;
    }

    public final List getPackages() {
        return this.packages;
    }

    public final boolean isPartiallyApplied() {
        return this.partiallyApplied;
    }

    public final boolean isStockLauncherActive() {
        return this.stockLauncherActive;
    }

    public final boolean isWriteSecureSettingsGranted() {
        return this.writeSecureSettingsGranted;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ManagerStatus)) {
            return false;
        }
        ManagerStatus managerStatus = (ManagerStatus) obj;
        if (!s2.l_2.a(this.state, managerStatus.state)) {
            return false;
        }
        // PackageSet is compared by identity, like an enum constant, and it is not passed through
        // the null-safe helper.
        if (this.packageSet != managerStatus.packageSet) {
            return false;
        }
        if (!s2.l_2.a(this.packages, managerStatus.packages)) {
            return false;
        }
        if (this.stockLauncherActive != managerStatus.stockLauncherActive) {
            return false;
        }
        if (this.partiallyApplied != managerStatus.partiallyApplied) {
            return false;
        }
        if (this.writeSecureSettingsGranted != managerStatus.writeSecureSettingsGranted) {
            return false;
        }
        if (this.homeResolvable != managerStatus.homeResolvable) {
            return false;
        }
        if (!s2.l_2.a(this.ownPackage, managerStatus.ownPackage)) {
            return false;
        }
        if (this.sdkInt != managerStatus.sdkInt) {
            return false;
        }
        if (this.pairingCodePending != managerStatus.pairingCodePending) {
            return false;
        }
        if (!s2.l_2.a(this.unrecordedDisabledPackages, managerStatus.unrecordedDisabledPackages)) {
            return false;
        }
        return true;
    }

    /**
     * Builds the output map with fixed keys; renaming a key changes the output that is read under
     * that name.
     */
    public final Map toMap() {
        // Pre-sizes the list from the packages list, with 10 as the fallback capacity when the
        // size cannot be read.
        Collection packageMaps = new ArrayList(g2.m_2.k(this.packages, 10));
        for (PackageStatus packageStatus : (List<PackageStatus>) this.packages) {
            packageMaps.add(packageStatus.toMap());
        }
        return g2.c0_2.g(
                f2.p_2.a("state", this.state.toMap()),
                f2.p_2.a("packageSet", this.packageSet.getWireName()),
                f2.p_2.a("packages", packageMaps),
                f2.p_2.a("stockLauncherActive", this.stockLauncherActive),
                f2.p_2.a("partiallyApplied", this.partiallyApplied),
                f2.p_2.a("writeSecureSettingsGranted", this.writeSecureSettingsGranted),
                f2.p_2.a("homeResolvable", this.homeResolvable),
                f2.p_2.a("ownPackage", this.ownPackage),
                f2.p_2.a("sdkInt", this.sdkInt),
                f2.p_2.a("pairingCodePending", this.pairingCodePending),
                f2.p_2.a("unrecordedDisabledPackages", this.unrecordedDisabledPackages)
        );
    }

    @Override
    public int hashCode() {
        // Each field is folded in with factor 31 in declaration order; keep this in step with
        // equals when a field is added.
        return (((((((((((((((((((this.state.hashCode() * 31) + this.packageSet.hashCode()) * 31) + this.packages.hashCode()) * 31) + Boolean.hashCode(this.stockLauncherActive)) * 31) + Boolean.hashCode(this.partiallyApplied)) * 31) + Boolean.hashCode(this.writeSecureSettingsGranted)) * 31) + Boolean.hashCode(this.homeResolvable)) * 31) + this.ownPackage.hashCode()) * 31) + this.sdkInt) * 31) + Boolean.hashCode(this.pairingCodePending)) * 31) + this.unrecordedDisabledPackages.hashCode();
    }

    @Override
    public String toString() {
        AdbState adbState = this.state;
        StockPackages.PackageSet packageSet = this.packageSet;
        List list = this.packages;
        boolean z = this.stockLauncherActive;
        boolean z2 = this.partiallyApplied;
        boolean z3 = this.writeSecureSettingsGranted;
        boolean z4 = this.homeResolvable;
        String str = this.ownPackage;
        int i = this.sdkInt;
        boolean z5 = this.pairingCodePending;
        List list2 = this.unrecordedDisabledPackages;
        return "ManagerStatus(state=" + adbState + ", packageSet=" + packageSet + ", packages=" + list + ", stockLauncherActive=" + z + ", partiallyApplied=" + z2 + ", writeSecureSettingsGranted=" + z3 + ", homeResolvable=" + z4 + ", ownPackage=" + str + ", sdkInt=" + i + ", pairingCodePending=" + z5 + ", unrecordedDisabledPackages=" + list2 + ")";
    }
}

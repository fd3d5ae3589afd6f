/*
 * Immutable snapshot of the manager's view: connection state, selected package set, per-package
 * results and several device flags, all eleven set once in the constructor. Equality and hashing
 * cover every field. toMap turns the snapshot into nested maps and lists with string keys, using
 * each package's own toMap and the package set's wire name. Only five fields have getters; the
 * rest reach callers through toMap, equals and toString.
 */
package app.adb;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import kotlin.TuplesKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;

/**
 * Vollständiger Manager-Zustand aller geprüften Pakete.
 *
 * @property ownPackage Paket der laufenden App.
 * @property pairingCodePending Ob ein gemeldeter Pairing-Code auf Abholung wartet.
 * @property unrecordedDisabledPackages Deaktivierte Pakete, die nicht als von der App
 * deaktiviert verbucht sind.
 */
public final class ManagerStatus {
    private final AdbState state;
    private final StockPackages.PackageSet packageSet;
    /**
     * Raw list whose elements getPackages and toMap treat as PackageStatus; any other element type
     * fails with ClassCastException in the toMap loop.
     */
    private final List packages;
    private final boolean stockLauncherActive;
    private final boolean partiallyApplied;
    private final boolean writeSecureSettingsGranted;
    private final boolean homeResolvable;
    private final String ownPackage;
    /**
     * Plain integer, stored and exported as given, with no range check.
     */
    private final int sdkInt;
    private final boolean pairingCodePending;
    /**
     * Exported unchanged under its own key; toMap puts this list object itself into the map.
     */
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
        // Only the five reference fields are null-checked, since the booleans and sdkInt cannot be
        // null.
        Intrinsics.checkNotNullParameter(state, "state");
        Intrinsics.checkNotNullParameter(packageSet, "packageSet");
        Intrinsics.checkNotNullParameter(packages, "packages");
        Intrinsics.checkNotNullParameter(ownPackage, "ownPackage");
        Intrinsics.checkNotNullParameter(unrecordedDisabledPackages, "unrecordedDisabledPackages");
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

    public final List<PackageStatus> getPackages() {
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
        if (!Intrinsics.areEqual(this.state, managerStatus.state)) {
            return false;
        }
        // The package set is compared by reference, not with equals.
        if (this.packageSet != managerStatus.packageSet) {
            return false;
        }
        // List equality goes element by element in order, so the same packages in a different
        // order make two snapshots unequal.
        if (!Intrinsics.areEqual(this.packages, managerStatus.packages)) {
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
        if (!Intrinsics.areEqual(this.ownPackage, managerStatus.ownPackage)) {
            return false;
        }
        if (this.sdkInt != managerStatus.sdkInt) {
            return false;
        }
        if (this.pairingCodePending != managerStatus.pairingCodePending) {
            return false;
        }
        if (!Intrinsics.areEqual(this.unrecordedDisabledPackages, managerStatus.unrecordedDisabledPackages)) {
            return false;
        }
        return true;
    }

    public final Map toMap() {
        // The output list is pre-sized to the number of packages, since packages is always a
        // collection.
        Collection packageMaps = new ArrayList(CollectionsKt.collectionSizeOrDefault(this.packages, 10));
        for (PackageStatus packageStatus : getPackages()) {
            packageMaps.add(packageStatus.toMap());
        }
        // mapOf keeps the key order shown. state becomes its own nested map and packageSet becomes
        // its wire name. The booleans, sdkInt, ownPackage and unrecordedDisabledPackages go in as
        // they are.
        return MapsKt.mapOf(
                TuplesKt.to("state", this.state.toMap()),
                TuplesKt.to("packageSet", this.packageSet.getWireName()),
                TuplesKt.to("packages", packageMaps),
                TuplesKt.to("stockLauncherActive", this.stockLauncherActive),
                TuplesKt.to("partiallyApplied", this.partiallyApplied),
                TuplesKt.to("writeSecureSettingsGranted", this.writeSecureSettingsGranted),
                TuplesKt.to("homeResolvable", this.homeResolvable),
                TuplesKt.to("ownPackage", this.ownPackage),
                TuplesKt.to("sdkInt", this.sdkInt),
                TuplesKt.to("pairingCodePending", this.pairingCodePending),
                TuplesKt.to("unrecordedDisabledPackages", this.unrecordedDisabledPackages)
        );
    }

    @Override
    public int hashCode() {
        // A 31-based fold over all eleven fields in declaration order, matching what equals
        // compares; Boolean.hashCode gives 1231 for true and 1237 for false.
        return (((((((((((((((((((this.state.hashCode() * 31) + this.packageSet.hashCode()) * 31) + this.packages.hashCode()) * 31) + Boolean.hashCode(this.stockLauncherActive)) * 31) + Boolean.hashCode(this.partiallyApplied)) * 31) + Boolean.hashCode(this.writeSecureSettingsGranted)) * 31) + Boolean.hashCode(this.homeResolvable)) * 31) + this.ownPackage.hashCode()) * 31) + this.sdkInt) * 31) + Boolean.hashCode(this.pairingCodePending)) * 31) + this.unrecordedDisabledPackages.hashCode();
    }

    @Override
    public String toString() {
        return "ManagerStatus(state=" + this.state + ", packageSet=" + this.packageSet + ", packages=" + this.packages + ", stockLauncherActive=" + this.stockLauncherActive + ", partiallyApplied=" + this.partiallyApplied + ", writeSecureSettingsGranted=" + this.writeSecureSettingsGranted + ", homeResolvable=" + this.homeResolvable + ", ownPackage=" + this.ownPackage + ", sdkInt=" + this.sdkInt + ", pairingCodePending=" + this.pairingCodePending + ", unrecordedDisabledPackages=" + this.unrecordedDisabledPackages + ")";
    }
}

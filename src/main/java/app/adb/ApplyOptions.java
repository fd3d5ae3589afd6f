/*
 * Immutable value that holds the choices for one apply run: which stock packages to act on, which
 * connection transport to prefer, and whether wireless and USB debugging should be disabled.
 * equals, hashCode and toString cover all four fields. Two options built with the same choices
 * therefore compare equal and hash alike.
 */
package app.adb;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class ApplyOptions {
    private final boolean disableUsbDebugging;
    private final boolean disableWirelessDebugging;
    private final StockPackages.PackageSelection packageSelection;
    private final ConnectionPreference transport;

    public ApplyOptions(final StockPackages.PackageSelection packageSelection,
            final ConnectionPreference transport,
            final boolean disableWirelessDebugging,
            final boolean disableUsbDebugging) {
        super();
        // Both enum arguments are rejected when null before any field is set. The two flags are
        // plain booleans and need no check.
        Intrinsics.checkNotNullParameter(packageSelection, "packageSelection");
        Intrinsics.checkNotNullParameter(transport, "transport");
        this.packageSelection = packageSelection;
        this.transport = transport;
        this.disableWirelessDebugging = disableWirelessDebugging;
        this.disableUsbDebugging = disableUsbDebugging;
    }

    /**
     * Fills defaults from mask, one bit per argument: bit 1 sets packageSelection to AUTO, 2 sets
     * transport to AUTO, 4 sets disableWirelessDebugging to true, and 8 sets disableUsbDebugging
     * to false. Example: mask 6 keeps the given selection and USB flag but forces transport AUTO
     * and wireless disabling true.
     */
    public ApplyOptions(final StockPackages.PackageSelection packageSelection,
            final ConnectionPreference transport,
            final boolean disableWirelessDebugging,
            final boolean disableUsbDebugging, final int mask,
            final DefaultConstructorMarker defaultConstructorMarker) {
        this((mask & 1) != 0 ? StockPackages.PackageSelection.AUTO : packageSelection,
                (mask & 2) != 0 ? ConnectionPreference.AUTO : transport,
                (mask & 4) != 0 ? true : disableWirelessDebugging,
                (mask & 8) != 0 ? false : disableUsbDebugging);
    }

    @Override
    public boolean equals(final Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ApplyOptions)) {
            return false;
        }
        final ApplyOptions o = (ApplyOptions) other;
        // Enum constants are singletons, so comparing by identity is enough for both enum fields.
        if (packageSelection != o.packageSelection) {
            return false;
        }
        if (transport != o.transport) {
            return false;
        }
        if (disableWirelessDebugging != o.disableWirelessDebugging) {
            return false;
        }
        return disableUsbDebugging == o.disableUsbDebugging;
    }

    public final boolean getDisableUsbDebugging() {
        return disableUsbDebugging;
    }

    public final boolean getDisableWirelessDebugging() {
        return disableWirelessDebugging;
    }

    public final StockPackages.PackageSelection getPackageSelection() {
        return packageSelection;
    }

    public final ConnectionPreference getTransport() {
        return transport;
    }

    @Override
    public int hashCode() {
        // Folds the same four fields that equals compares, in the same order and with multiplier
        // 31, so equal options always get equal hashes.
        int result = packageSelection.hashCode();
        result = result * 31 + transport.hashCode();
        result = result * 31 + Boolean.hashCode(disableWirelessDebugging);
        result = result * 31 + Boolean.hashCode(disableUsbDebugging);
        return result;
    }

    @Override
    public String toString() {
        return "ApplyOptions(packageSelection=" + packageSelection
                + ", transport=" + transport
                + ", disableWirelessDebugging=" + disableWirelessDebugging
                + ", disableUsbDebugging=" + disableUsbDebugging + ")";
    }
}

/*
 * Used by buildApplyRequest for the packageSet argument. invoke casts its argument to String, and
 * fromWire calls the companion stored as receiver at construction; readWireValue passes on any
 * non-null result unchanged.
 */
package launcher;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReferenceImpl;

import app.adb.StockPackages;

/**
 * Wraps StockPackages.PackageSelection.Companion.fromWire as a parser for readWireValue; a null
 * result marks the string as invalid.
 */
final class StockSelectionFromWire extends FunctionReferenceImpl implements Function1 {
    StockSelectionFromWire(Object obj) {
        super(1, obj, StockPackages.PackageSelection.Companion.class, "fromWire", "fromWire(Ljava/lang/String;)Lde/example/tv/launchermanager/core/StockLaunchers$Selection;", 0);
    }

    @Override
    public Object invoke(Object obj) {
        return fromWire((String) obj);
    }

    public final StockPackages.PackageSelection fromWire(String wire) {
        return ((StockPackages.PackageSelection.Companion) receiver).fromWire(wire);
    }
}

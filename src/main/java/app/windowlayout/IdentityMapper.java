package app.windowlayout;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * One-argument function that returns its WindowMetricsCalculator argument unchanged after a null
 * check.
 */
final class IdentityMapper extends Lambda implements Function1 {

    public static final IdentityMapper INSTANCE = new IdentityMapper();

    IdentityMapper() {
        super(1);
    }


    public final androidx.window.layout.WindowMetricsCalculator identity(androidx.window.layout.WindowMetricsCalculator layoutInfoSource) {
        Intrinsics.checkNotNullParameter(
                layoutInfoSource, "it"
        );
        return layoutInfoSource;
    }

    @Override
    public Object invoke(Object object) {
        // Untyped entry point; a non-WindowMetricsCalculator argument fails with ClassCastException.
        return identity((androidx.window.layout.WindowMetricsCalculator) object);
    }
}

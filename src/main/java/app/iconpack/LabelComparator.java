/*
 * Orders PackInfo items by label, comparing lowercased text under Locale.ROOT so the result does
 * not depend on the device language. Both arguments must be PackInfo, or the casts throw
 * ClassCastException.
 */
package app.iconpack;

import java.util.Comparator;
import java.util.Locale;

import kotlin.jvm.internal.Intrinsics;

import kotlin.comparisons.ComparisonsKt;

public final class LabelComparator implements Comparator {
    @Override // java.util.Comparator
    public final int compare(Object first, Object second) {
        String firstLabel = ((PackInfo) first).getPackLabel().toLowerCase(Locale.ROOT);
        Intrinsics.checkNotNullExpressionValue(firstLabel, "toLowerCase(...)");
        String secondLabel = ((PackInfo) second).getPackLabel().toLowerCase(Locale.ROOT);
        Intrinsics.checkNotNullExpressionValue(secondLabel, "toLowerCase(...)");
        // Labels that differ only in case compare as equal, so a stable sort keeps them in input
        // order.
        return ComparisonsKt.compareValues(firstLabel, secondLabel);
    }
}

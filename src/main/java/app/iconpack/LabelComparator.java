package app.iconpack;

import java.util.Comparator;
import java.util.Locale;

import kotlin.jvm.internal.Intrinsics;

import kotlin.comparisons.ComparisonsKt;

public final class LabelComparator implements Comparator {
    @Override // java.util.Comparator
    public final int compare(Object obj, Object obj2) {
        // Locale.ROOT keeps the order independent of the device language.
        String lowerCase = ((PackInfo) obj).getPackLabel().toLowerCase(Locale.ROOT);
        Intrinsics.checkNotNullExpressionValue(lowerCase, "toLowerCase(...)");
        String lowerCase2 = ((PackInfo) obj2).getPackLabel().toLowerCase(Locale.ROOT);
        Intrinsics.checkNotNullExpressionValue(lowerCase2, "toLowerCase(...)");
        return ComparisonsKt.compareValues(lowerCase, lowerCase2);
    }
}

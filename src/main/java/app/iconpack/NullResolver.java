/*
 * Serves as the default reference resolver for AppFilterParser and answers null for every numeric
 * resource id. As a result, "@<id>" drawables are dropped. invoke unboxes its argument as a
 * Number, so any other type throws ClassCastException.
 */
package app.iconpack;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Lambda;

final class NullResolver extends Lambda implements Function1 {
    public static final NullResolver INSTANCE = new NullResolver();

    NullResolver() {
        super(1);
    }

    public final Void resolveToNull(int resource) {
        return null;
    }

    @Override // kotlin.jvm.functions.Function1
    public Object invoke(Object obj) {
        return resolveToNull(((Number) obj).intValue());
    }
}

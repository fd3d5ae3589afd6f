package app.iconpack;

import r2.Function1;

import s2.Lambda;

final class NullResolver extends Lambda implements Function1 {
    public static final NullResolver INSTANCE = new NullResolver();

    NullResolver() {
        super(1);
    }

    /**
     * Ignores the resource id, so every numeric reference resolves to null.
     */
    public final Void resolveToNull(int resource) {
        return null;
    }

    @Override // r2.Function1
    public Object invoke(Object obj) {
        return resolveToNull(((Number) obj).intValue());
    }
}

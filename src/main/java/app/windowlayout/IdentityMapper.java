package app.windowlayout;

/**
 * One-argument function that returns its WindowInfoSource argument unchanged after a null check.
 */
final class IdentityMapper extends s2.m_2 implements r2.l_2 {

    public static final IdentityMapper INSTANCE = new IdentityMapper();

    IdentityMapper() {
        super(1);
    }


    public final WindowInfoSource identity(WindowInfoSource layoutInfoSource) {
        s2.l_2.e(
                layoutInfoSource, "it"
        );
        return layoutInfoSource;
    }

    @Override
    public Object g(Object object) {
        // Untyped entry point; a non-WindowInfoSource argument fails with ClassCastException.
        return identity((WindowInfoSource) object);
    }
}

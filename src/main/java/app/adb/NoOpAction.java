package app.adb;

/**
 * Shared callback that does nothing. The session uses it when mask bit 0x20 is set.
 */
final class NoOpAction extends s2.m_2 implements r2.a_2 {
    public static final NoOpAction INSTANCE = new NoOpAction();

    NoOpAction() {
        super(0);
    }

    public final void invokeNoOp() {
    }

    @Override
    public Object invoke() {
        invokeNoOp();
        return f2.t_2.a;
    }
}

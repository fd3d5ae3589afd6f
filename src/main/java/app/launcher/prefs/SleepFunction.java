package app.launcher.prefs;

final class SleepFunction extends s2.m_2 implements r2.l_2 {
    public static final SleepFunction INSTANCE = new SleepFunction();

    SleepFunction() {
        super(1);
    }

    /**
     * Thread.sleep clears the interrupt flag, and InterruptedException is rethrown unchecked
     * without restoring it.
     */
    public final void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    @Override
    public Object g(Object obj) {
        sleep(((Number) obj).longValue());
        return f2.t_2.a;
    }

    // Reicht geprüfte Ausnahmen wie InterruptedException ungeprüft weiter.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original throwable is thrown unwrapped. The declared
        // return is never produced.
        throw (T) thrown;
    }
}

package w2;

import java.util.concurrent.ThreadLocalRandom;

/**
 * Returns the calling thread's ThreadLocalRandom, so no generator instance is shared across
 * threads.
 */
public final class a_2 extends v2.a_2 {
    @Override
    public java.util.Random d() {
        java.util.Random current = ThreadLocalRandom.current();
        s2.l_2.d(current, "current(...)");
        return current;
    }
}

/*
 * Kotlin Random backed by ThreadLocalRandom. getImpl fetches the calling thread's generator on
 * every call, so each thread draws from its own generator.
 */
package math.random;

import java.util.concurrent.ThreadLocalRandom;
import kotlin.jvm.internal.Intrinsics;
import kotlin.random.AbstractPlatformRandom;

public final class PlatformThreadLocalRandom extends AbstractPlatformRandom {
    @Override
    public java.util.Random getImpl() {
        java.util.Random current = ThreadLocalRandom.current();
        Intrinsics.checkNotNullExpressionValue(current, "current(...)");
        return current;
    }
}

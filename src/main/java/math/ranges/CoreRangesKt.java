/*
 * Static helpers that compare ints and longs, clamp an int into bounds and build ranges and
 * progressions. The package-private class is reached from outside through its public subclass
 * RangesKt.
 */
package math.ranges;

import kotlin.ranges.IntProgression;

abstract class CoreRangesKt extends RangesBase {
    public static int maxOfInt(int a, int b) {
        return Math.max(a, b);
    }

    public static long maxOfLong(long a, long b) {
        return Math.max(a, b);
    }

    public static int minOfInt(int a, int b) {
        return Math.min(a, b);
    }

    public static long minOfLong(long a, long b) {
        return Math.min(a, b);
    }

    public static IntProgression downTo(int from, int to) {
        // Step -1 makes the sequence descend from the first argument toward to.
        return IntProgression.Companion.fromClosedRange(from, to, -1);
    }

    public static IntRange until(int from, int to) {
        // The upper end is exclusive, so until(2, 5) gives 2..4. A to of Integer.MIN_VALUE returns
        // the empty range, because to - 1 would overflow to Integer.MAX_VALUE.
        return to <= Integer.MIN_VALUE ? IntRange.Companion.getEmpty() : new IntRange(from, to - 1);
    }
    
    public static int coerceInInt(int value, int minimumValue, int maximumValue) {
        // Bounds are inclusive; coerceInInt(7, 1, 5) returns 5 and coerceInInt(-2, 1, 5) returns
        // 1, while a minimum above the maximum throws.
        if (minimumValue > maximumValue) {
            throw new IllegalArgumentException("Cannot coerce value to an empty range: maximum " + maximumValue + " is less than minimum " + minimumValue + '.');
        } else if (value < minimumValue) {
            return minimumValue;
        } else {
            return value > maximumValue ? maximumValue : value;
        }
    }

}

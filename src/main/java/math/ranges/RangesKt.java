/*
 * Public entry point for the range helpers. Each method forwards unchanged to the same-named
 * method of the package-private CoreRangesKt, so code outside math.ranges uses this class instead.
 */
package math.ranges;

import kotlin.ranges.IntProgression;

public abstract class RangesKt extends CoreRangesKt {
   public static int maxOfInt(int a, int b) {
      return CoreRangesKt.maxOfInt(a, b);
   }

   public static long maxOfLong(long a, long b) {
      return CoreRangesKt.maxOfLong(a, b);
   }

   public static int minOfInt(int a, int b) {
      return CoreRangesKt.minOfInt(a, b);
   }

   public static long minOfLong(long a, long b) {
      return CoreRangesKt.minOfLong(a, b);
   }

   /**
    * Throws the same IllegalArgumentException when the minimum exceeds the maximum.
    */
   public static int coerceInInt(int value, int minimumValue, int maximumValue) {
      return CoreRangesKt.coerceInInt(value, minimumValue, maximumValue);
   }

   public static IntProgression downTo(int from, int to) {
      return CoreRangesKt.downTo(from, to);
   }

   public static IntRange until(int from, int to) {
      // Returns the shared empty range when to is Integer.MIN_VALUE.
      return CoreRangesKt.until(from, to);
   }
}

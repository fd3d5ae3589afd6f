package math.ranges;

/**
 * Public entry points that forward unchanged to CoreRangesKt. Results and exceptions are defined
 * there.
 */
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

   public static int coerceInInt(int $this$coerceInInt, int minimumValue, int maximumValue) {
      return CoreRangesKt.coerceInInt($this$coerceInInt, minimumValue, maximumValue);
   }

   public static kotlin.ranges.IntProgression downTo(int $this$downTo, int to) {
      return CoreRangesKt.downTo($this$downTo, to);
   }

   public static IntRange until(int $this$until, int to) {
      return CoreRangesKt.until($this$until, to);
   }
}

/*
 * Closed int range with step 1 built on Kotlin's IntProgression, with a shared empty instance
 * 1..0. A range is empty when first exceeds last. All empty ranges are equal to one another and
 * hash to -1, so 5..3 equals 1..0. contains checks the two bounds directly rather than iterating.
 */
package math.ranges;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.ranges.IntProgression;

public final class IntRange extends IntProgression {
   public static final Companion Companion = new Companion(null);
   /**
    * 1..0 is empty because its first element exceeds its last.
    */
   private static final IntRange EMPTY = new IntRange(1, 0);

   public IntRange(int start, int endInclusive) {
      super(start, endInclusive, 1);
   }

   public static final IntRange emptyRange() {
      return EMPTY;
   }

   public boolean contains(int value) {
      return this.getFirst() <= value && value <= this.getLast();
   }

   @Override
   public boolean equals(Object other) {
      // Two empty ranges are equal whatever their bounds; otherwise both first and last must
      // match.
      return other instanceof IntRange ? (this.isEmpty() && ((IntRange)other).isEmpty() || this.getFirst() == ((IntRange)other).getFirst() && this.getLast() == ((IntRange)other).getLast()) : false;
   }

   public Integer getEndInclusive() {
      return this.getLast();
   }

   public Integer getStart() {
      return this.getFirst();
   }

   @Override
   public int hashCode() {
      // Empty ranges share -1 so that hashCode agrees with equals; 2..4 hashes to 2 * 31 + 4 = 66.
      return this.isEmpty() ? -1 : (getFirst() * 31 + getLast());
	}

   @Override
	public boolean isEmpty() {
      return this.getFirst() > this.getLast();
   }

   @Override
	public String toString() {
      // Empty ranges print their raw bounds, such as 5..3.
      return getFirst() + ".." + getLast();
   }

   public static final class Companion {
      private Companion() {
      }

      public Companion(DefaultConstructorMarker marker) {
         this();
      }

      public final IntRange getEmpty() {
         return IntRange.emptyRange();
      }
   }
}

/*
 * Steps through an int progression from first toward last by step, with last itself as the final
 * element.
 */
package math.ranges;

import kotlin.collections.IntIterator;

import java.util.NoSuchElementException;

public final class IntProgressionIterator extends IntIterator {

    private final int end;
    private boolean hasNext;
    private int next;
    private final int step;

    public IntProgressionIterator(int first, int last, int step) {
        this.step = step;
        this.end = last;
        boolean hasElements = true;
        // Empty when the step points away from last, such as first 5, last 2, step 1.
        if (step > 0 ? first > last : first < last) {
            hasElements = false;
        }
        this.hasNext = hasElements;
        // For an empty progression next is set to last, so the first nextInt reaches the end
        // branch and throws.
        this.next = hasElements ? first : last;
    }

    @Override
    public int nextInt() {
        int value = this.next;
        // Stops only when next equals end exactly; first 1, last 7, step 3 yields 1, 4, 7.
        if (value != this.end) {
            this.next = this.step + value;
        } else {
            // After the final element hasNext is false, so another call throws.
            if (!this.hasNext) {
                throw new NoSuchElementException();
            }
            this.hasNext = false;
        }
        return value;
    }

    @Override
    public boolean hasNext() {
        return this.hasNext;
    }
}

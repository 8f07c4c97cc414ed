/*
 * The ints from first to last by step.
 */
package unnamed;

import java.util.Iterator;

/**
 * Iterating creates a new IntIterator on each call, so a range can be walked any number of times.
 */
public final class IntRange implements Iterable<Integer> {
    /**
     * 1 to 0 with step 1 yields nothing: IntIterator's hasNext is false at once.
     */
    public static final IntRange EMPTY = new IntRange(1, 0, 1);
    public final int first;
    public final int last;
    public final int step;

    public IntRange(int first, int last, int step) {
        this.first = first;
        this.last = last;
        this.step = step;
    }

    @Override
    public Iterator<Integer> iterator() {
        return new IntIterator(first, last, step);
    }
}

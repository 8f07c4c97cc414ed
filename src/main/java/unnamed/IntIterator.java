/*
 * Walks an IntRange. Its state is public so that a caller may step it by hand: next is the value
 * to give, and hasNext turns false once last has been given.
 */
package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class IntIterator implements Iterator<Integer> {
    public final int last;
    public final int step;
    public boolean hasNext;
    public int next;

    public IntIterator(int first, int last, int step) {
        this.last = last;
        this.step = step;
        this.hasNext = step > 0 ? first <= last : first >= last;
        this.next = hasNext ? first : last;
    }

    @Override
    public boolean hasNext() {
        return hasNext;
    }

    @Override
    public Integer next() {
        int value = next;
        if (value == last) {
            if (!hasNext) throw new NoSuchElementException();
            hasNext = false;
        } else {
            next += step;
        }
        return value;
    }
}

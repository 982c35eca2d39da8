/*
 * Walks the owning FilteringSequence's source and yields only the items whose predicate result
 * equals the owner's sendWhenMatch flag, looking one item ahead on demand. hasNext and next both
 * run computeNext while state is -1. next then hands out the buffered item and resets state to -1,
 * so the next hasNext or next advances the source again, while repeated hasNext calls without next
 * do not.
 */
package app.sequences;

import functional.Function1;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class FilteringIterator implements Iterator {
    public final FilteringSequence owner;
    public final Iterator sourceIterator;
    public Object nextItem;
    // -1: not computed yet, 0: exhausted, 1: nextItem holds the next element
    public int state;

    public FilteringIterator(FilteringSequence filteringSequence) {
        state = -1;
        owner = filteringSequence;
        sourceIterator = filteringSequence.source.iterator();
    }

    public final void computeNext() {
        while (sourceIterator.hasNext()) {
            Object item = sourceIterator.next();

            // The predicate's Boolean result is unboxed and compared with sendWhenMatch, so with
            // sendWhenMatch false an item passes only when the predicate returns false.
            if (((Boolean) ((Function1) owner.predicate).invoke(item)).booleanValue() == owner.sendWhenMatch) {
                nextItem = item;
                state = 1;
                return;
            }
        }
        state = 0;
    }

    @Override
    public final boolean hasNext() {
        if (state == -1) {
            computeNext();
        }
        if (state == 1) {
            return true;
        }
        return false;
    }

    @Override
    public final Object next() {
        if (state == -1) {
            computeNext();
        }
        if (state == 0) {
            throw new NoSuchElementException();
        }
        Object item = nextItem;
        nextItem = null;
        state = -1;
        return item;
    }


    @Override
    public void remove() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }
}

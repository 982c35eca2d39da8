package app.sequences;

import java.util.Iterator;
import java.util.NoSuchElementException;

import functional.Function0;
import functional.Function1;
import kotlin.sequences.Sequence;

/**
 * Sequence of a first value from getInitialValue followed by getNextValue applied to the previous
 * value, ending at the first null.
 */
public final class ConstrainedSequence<T> implements Sequence<T> {
    public final Function0<T> getInitialValue;
    public final Function1<T, T> getNextValue;

    @SuppressWarnings("unchecked")
    public ConstrainedSequence(Function0 getInitialValue, Function1 getNextValue) {
        this.getInitialValue = (Function0<T>) getInitialValue;
        this.getNextValue = (Function1<T, T>) getNextValue;
    }

    @Override
    public final Iterator<T> iterator() {
        return new Iterator<T>() {
            public T nextItem;
            // -2: first value not asked for yet, -1: next value not computed, 0: done, 1: nextItem is ready
            public int nextState = -2;

            public void calcNext() {
                nextItem = nextState == -2 ? getInitialValue.invoke() : getNextValue.invoke(nextItem);
                nextState = nextItem == null ? 0 : 1;
            }

            @Override
            public boolean hasNext() {
                if (nextState < 0) {
                    calcNext();
                }
                return nextState == 1;
            }

            @Override
            public T next() {
                if (nextState < 0) {
                    calcNext();
                }
                if (nextState == 0) {
                    throw new NoSuchElementException();
                }
                T result = nextItem;
                // The item is kept: the next value is computed from it
                nextState = -1;
                return result;
            }

            @Override
            public void remove() {
                throw new UnsupportedOperationException("Operation is not supported for read-only collection");
            }
        };
    }
}

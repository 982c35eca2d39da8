/*
 * Exposes one existing iterator as a sequence; every iterator() call returns that same object, so
 * its elements can be walked only once.
 */
package app.sequences;

import kotlin.sequences.Sequence;
import java.util.Iterator;

public final class IteratorSequence implements Sequence<Object> {
    public final Iterator iterator;

    @Override
    public final Iterator<Object> iterator() {
        return (Iterator<Object>) iterator;
    }

    public IteratorSequence(Iterator iterator) {
        this.iterator = iterator;
    }
}

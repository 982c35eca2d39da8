/*
 * Provides one shared sequence with no elements; each iterator() call returns the same empty
 * iterator singleton.
 */
package app.sequences;

import kotlin.sequences.Sequence;
import kotlin.collections.EmptyIterator;

import java.util.Iterator;

public final class EmptySequence implements Sequence {
    public static final EmptySequence INSTANCE = new EmptySequence();

    @Override
    public final Iterator iterator() {
        return EmptyIterator.INSTANCE;
    }
}

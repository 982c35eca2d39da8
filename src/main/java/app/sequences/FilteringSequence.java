package app.sequences;

import kotlin.sequences.Sequence;
import functional.Function1;

import java.util.Iterator;

/**
 * A sequence that returns the values from the source sequence whose predicate result
 * equals {@link #sendWhenMatch}.
 */
public final class FilteringSequence<T> implements Sequence<T> {
    public final Sequence<T> source;
    public final boolean sendWhenMatch;
    public final Function1<T, Boolean> predicate;

    @Override
    public final Iterator<T> iterator() {
        return new FilteringIterator(this);
    }

    /**
     * This constructor always keeps elements whose predicate is false, so with IsNullPredicate
     * only non-null transformed values pass.
     */
    public FilteringSequence(TransformingSequence transformingSequence, IsNullPredicate isNullPredicate) {
        this.source = transformingSequence;
        this.sendWhenMatch = false;
        this.predicate = (Function1<T, Boolean>) isNullPredicate;
    }
}

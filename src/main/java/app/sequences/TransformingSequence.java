/*
 * Maps a source sequence lazily: each iterator() call wraps a fresh iterator of the source and
 * applies the transformer to an element only when next is called.
 */
package app.sequences;

import kotlin.sequences.Sequence;
import functional.Function1;
import kotlin.jvm.internal.Intrinsics;

import java.util.Iterator;

/**
 * A sequence which returns the results of applying the given transformer function to the values
 * in the underlying sequence.
 */
public final class TransformingSequence<T, R> implements Sequence<R> {
    public final Sequence<T> sequence;
    public final Function1<T, R> transformer;

    @Override
    public final Iterator<R> iterator() {
        return new Iterator<R>() {
            public final Iterator<T> sourceIterator = TransformingSequence.this.sequence.iterator();

            @Override
            public final R next() {
                // hasNext and next delegate straight to the source iterator, so the transformer
                // runs once per next call and an exhausted source throws from its own next.
                return TransformingSequence.this.transformer.invoke(sourceIterator.next());
            }

            @Override
            public final boolean hasNext() {
                return sourceIterator.hasNext();
            }

            @Override
            public final void remove() {
                throw new UnsupportedOperationException("Operation is not supported for read-only collection");
            }
        };
    }

    public TransformingSequence(Sequence<? extends T> sequence, Function1<? super T, ? extends R> transformer) {
        Intrinsics.checkNotNullParameter(transformer, "transformer");
        // The casts only narrow the wildcard generic types; unlike the transformer, the sequence
        // argument is not checked for null here.
        this.sequence = (Sequence<T>) sequence;
        this.transformer = (Function1<T, R>) transformer;
    }
}

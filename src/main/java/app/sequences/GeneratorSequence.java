package app.sequences;

import kotlin.sequences.Sequence;
import functional.Function2;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.internal.Intrinsics;

import java.util.Iterator;

/**
 * A sequence whose iterator produces its elements by running the given block.
 */
public final class GeneratorSequence implements Sequence<Object> {
    public final Function2 block;

    /**
     * Each call builds a fresh iterator and starting step, so every iteration reruns block from
     * the start.
     */
    @Override
    public final Iterator<Object> iterator() {
        Function2 flattenedBlock = block;
        // block is checked here at iteration time, not at construction.
        Intrinsics.checkNotNullParameter(flattenedBlock, "block");
        SequenceBuilderIterator iterator = new SequenceBuilderIterator();
        // The block is a compiled suspend lambda, so it is also Kotlin's own Function2
        iterator.nextStep = IntrinsicsKt.createCoroutineUnintercepted((kotlin.jvm.functions.Function2) flattenedBlock, iterator, iterator);
        return (Iterator<Object>) iterator;
    }

    public GeneratorSequence(Function2 block) {
        this.block = block;
    }
}

package app.sequences;

import coroutines.ResultFactory;
import functional.Function2;
import runtime.Checks;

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
        Checks.checkParameterNotNull(flattenedBlock, "block");
        SequenceBuilderIterator iterator = new SequenceBuilderIterator();
        iterator.nextStep = ResultFactory.createContinuation(iterator, iterator, flattenedBlock);
        return (Iterator<Object>) iterator;
    }

    public GeneratorSequence(Function2 block) {
        this.block = block;
    }
}

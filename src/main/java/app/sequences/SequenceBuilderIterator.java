package app.sequences;

import android.view.View;

import java.util.Iterator;
import java.util.NoSuchElementException;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

/**
 * Iterator of a generator sequence: each hasNext resumes the generator block until it yields a
 * value or an iterator of values, or ends. It is also the block's completion continuation.
 */
public final class SequenceBuilderIterator<T> extends SequenceScope<T> implements Iterator<T>, Continuation<Unit> {
    public static final int NOT_READY = 0;
    public static final int MANY_NOT_READY = 1;
    public static final int MANY_READY = 2;
    public static final int READY = 3;
    public static final int DONE = 4;
    public static final int FAILED = 5;

    public int state = NOT_READY;
    public Object nextValue;
    public Iterator<? extends T> nextIterator;
    /** Where the generator block continues; set by GeneratorSequence and by every yield. */
    public Continuation<Unit> nextStep;

    @Override
    public final boolean hasNext() {
        while (true) {
            switch (state) {
                case NOT_READY:
                    break;
                case MANY_NOT_READY:
                    if (nextIterator.hasNext()) {
                        state = MANY_READY;
                        return true;
                    }
                    nextIterator = null;
                    break;
                case DONE:
                    return false;
                case READY:
                case MANY_READY:
                    return true;
                default:
                    throw exceptionalState();
            }
            // Stays FAILED if the block throws while running
            state = FAILED;
            Continuation<Unit> step = nextStep;
            nextStep = null;
            step.resumeWith(Unit.INSTANCE);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public final T next() {
        switch (state) {
            case NOT_READY:
            case MANY_NOT_READY:
                if (!hasNext()) {
                    throw new NoSuchElementException();
                }
                return next();
            case MANY_READY:
                state = MANY_NOT_READY;
                return nextIterator.next();
            case READY:
                state = NOT_READY;
                T result = (T) nextValue;
                nextValue = null;
                return result;
            default:
                throw exceptionalState();
        }
    }

    public final RuntimeException exceptionalState() {
        if (state == DONE) {
            return new NoSuchElementException();
        }
        if (state == FAILED) {
            return new IllegalStateException("Iterator has failed.");
        }
        return new IllegalStateException("Unexpected state of the iterator: " + state);
    }

    /** Hands one value to the iterator; the block continues at continuation on the next hasNext. */
    @Override
    public final void yieldValue(View value, Continuation continuation) {
        nextValue = value;
        state = READY;
        nextStep = continuation;
    }

    @Override
    @SuppressWarnings("unchecked")
    public final Object yieldAll(Iterator<? extends T> iterator, Continuation<? super Unit> continuation) {
        if (!iterator.hasNext()) {
            return Unit.INSTANCE;
        }
        nextIterator = iterator;
        state = MANY_READY;
        nextStep = (Continuation<Unit>) continuation;
        return IntrinsicsKt.getCOROUTINE_SUSPENDED();
    }

    /** The generator block has finished; a failure is rethrown to the caller of hasNext. */
    @Override
    public final void resumeWith(Object result) {
        ResultKt.throwOnFailure(result);
        state = DONE;
    }

    @Override
    public final CoroutineContext getContext() {
        return EmptyCoroutineContext.INSTANCE;
    }
}

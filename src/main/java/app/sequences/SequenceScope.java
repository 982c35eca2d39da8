/*
 * Declares the two suspending hooks a sequence builder scope must provide: yielding a single View
 * value, or yielding every element of an iterator.
 */
package app.sequences;

import android.view.View;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import java.util.Iterator;

/**
 * A scope for a Sequence builder.
 */
public abstract class SequenceScope<T> {
    public abstract void yieldValue(View value, Continuation continuation);

    public abstract Object yieldAll(Iterator<? extends T> iterator, Continuation<? super Unit> continuation);
}

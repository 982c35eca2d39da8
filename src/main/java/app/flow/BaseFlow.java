package app.flow;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Base of the flows built from code: collect hands the collector to collectSafely, which the
 * concrete flow implements.
 */
public abstract class BaseFlow<T> implements Flow<T> {

    public abstract Object collectSafely(FlowCollector<? super T> collector, Continuation<? super Unit> continuation);

    @Override
    public final Object collect(FlowCollector<? super T> collector, Continuation<? super Unit> continuation) {
        return collectSafely(collector, continuation);
    }
}

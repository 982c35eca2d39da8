/*
 * Core flow contract: collect delivers values to the given collector and suspends through the
 * continuation.
 */
package app.flow;

public interface Flow<T> {
    Object collect(FlowCollector<? super T> collector, kotlin.coroutines.Continuation<? super kotlin.Unit> continuation);
}

/*
 * Receiver of flow values; emit suspends through the continuation when needed.
 */
package app.flow;

public interface FlowCollector<T> {
    Object emit(T value, kotlin.coroutines.Continuation<? super kotlin.Unit> continuation);
}

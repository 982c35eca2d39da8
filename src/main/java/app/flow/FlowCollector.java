package app.flow;

/**
 * Receives each emitted value and may suspend through the continuation.
 */
public interface FlowCollector<T> {
    Object emit(T value, y5.d_2<? super w5.j_2> continuation);
}

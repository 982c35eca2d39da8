package app.flow;

/**
 * Source of values, delivered to a collector through a continuation.
 */
public interface Flow<T> {
    Object collect(FlowCollector<? super T> collector, y5.d_2<? super w5.j_2> continuation);
}

package app.flow;

/**
 * Collector whose emit always throws, so it never delivers a value.
 */
public final class DiscardingCollector implements FlowCollector<Object> {
    // Every emission fails with a NullPointerException
    @Override
    public final Object emit(Object value, kotlin.coroutines.Continuation<? super kotlin.Unit> continuation) {
        throw null;
    }
}

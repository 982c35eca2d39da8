/*
 * Read-only view over a mutable state flow. The delegate is stored as StateFlow, so setValue
 * cannot be reached, and collect just forwards to it.
 */
package app.flow;

public final class ReadOnlyStateFlow<T> implements StateFlow<T>, Flow<T> {
    public final StateFlow<T> delegate;

    public ReadOnlyStateFlow(MutableStateFlow delegate) {
        this.delegate = delegate;
    }

    @Override
    public final Object collect(FlowCollector collector, kotlin.coroutines.Continuation continuation) {
        return this.delegate.collect(collector, continuation);
    }
}

/*
 * Flow built from a suspending lambda. collectSafely runs the block with the collector as its
 * receiver, so anything the block emits goes straight to that collector.
 */
package app.flow;

public final class FlowBuilder<T> extends BaseFlow<T> {
    public final functional.Function2<FlowCollector<? super T>, kotlin.coroutines.Continuation<? super kotlin.Unit>, Object> block;

    public FlowBuilder(functional.Function2<? super FlowCollector<? super T>, ? super kotlin.coroutines.Continuation<? super kotlin.Unit>, ? extends Object> block) {
        // An unchecked cast narrows the wildcard-typed lambda to the exact signature that
        // collectSafely invokes.
        this.block = (functional.Function2<FlowCollector<? super T>, kotlin.coroutines.Continuation<? super kotlin.Unit>, Object>) (functional.Function2) block;
    }

    // The block runs with the collector as its receiver
    @Override
    public final Object collectSafely(FlowCollector<? super T> collector, kotlin.coroutines.Continuation<? super kotlin.Unit> continuation) {
        return block.invoke(collector, continuation);
    }
}

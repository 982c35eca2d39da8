package app.flow;

/**
 * Flow built from a block. The cast in the constructor only changes generic types and adds no
 * runtime check.
 */
public final class FlowBuilder<T> extends BaseFlow<T> {
    public final f6.p_2<FlowCollector<? super T>, y5.d_2<? super w5.j_2>, Object> block;

    public FlowBuilder(f6.p_2<? super FlowCollector<? super T>, ? super y5.d_2<? super w5.j_2>, ? extends Object> block) {
        this.block = (f6.p_2<FlowCollector<? super T>, y5.d_2<? super w5.j_2>, Object>) (f6.p_2) block;
    }
}

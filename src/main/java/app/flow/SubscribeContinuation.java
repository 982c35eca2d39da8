package app.flow;

import a6.c_2;
import a6.e_2;

@e_2(
        c = "kotlinx.coroutines.flow.SubscribedFlowCollector",
        f = "Share.kt",
        l = {419, 423},
        m = "onSubscription"
)
public final class SubscribeContinuation extends c_2 {
    public SubscribedFlowCollector spilledCollector;
    public r6.h_2 spilledState;
    public Object result;
    public int label;
    public final SubscribedFlowCollector<Object> collector;

    public SubscribeContinuation(SubscribedFlowCollector<Object> collector, y5.d_2<? super SubscribeContinuation> completion) {
        super((y5.d_2) completion);
        this.collector = collector;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Sign bit marks a resumption through this continuation
        this.label |= Integer.MIN_VALUE;
        // Re-enters onSubscription with this continuation, so it resumes at the saved label.
        return this.collector.onSubscription(this);
    }
}

/*
 * Continuation frame for the suspending onSubscription method of a subscribed collector. It keeps
 * that collector, the spilled locals, the last result and the resume label. When resumed, it calls
 * onSubscription again and passes itself.
 */
package app.flow;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.coroutines.jvm.internal.DebugMetadata;
import kotlinx.coroutines.flow.internal.SafeCollector;

@DebugMetadata(
        c = "kotlinx.coroutines.flow.SubscribedFlowCollector",
        f = "Share.kt",
        l = {419, 423},
        m = "onSubscription"
)
public final class SubscribeContinuation extends ContinuationImpl {
    public SubscribedFlowCollector spilledCollector;
    public SafeCollector spilledState;
    public Object result;
    public int label;
    // Final reference to the owning collector, set at construction, so invokeSuspend always
    // resumes the same instance.
    public final SubscribedFlowCollector<Object> collector;

    public SubscribeContinuation(SubscribedFlowCollector<Object> collector, Continuation<? super SubscribeContinuation> completion) {
        super((Continuation) completion);
        this.collector = collector;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Sign bit marks a resumption through this continuation
        this.label |= Integer.MIN_VALUE;
        return this.collector.onSubscription(this);
    }
}

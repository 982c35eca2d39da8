package app.flow;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

/**
 * Collector that passes every value on to the wrapped collector and, on subscription, first runs
 * its action with the wrapped collector as receiver (then the wrapped collector's own action when
 * it is one of these too).
 */
public final class SubscribedFlowCollector<T> implements FlowCollector<T> {
    public final FlowCollector<T> collector;
    public final functional.Function2<? super FlowCollector<T>, ? super Continuation<? super Unit>, Object> action;

    public SubscribedFlowCollector(FlowCollector<T> collector, functional.Function2<? super FlowCollector<T>, ? super Continuation<? super Unit>, Object> action) {
        this.collector = collector;
        this.action = action;
    }

    @Override
    public final Object emit(T value, Continuation<? super Unit> continuation) {
        return collector.emit(value, continuation);
    }

    /**
     * Suspending: returns the suspension marker while the action waits, and is re-entered through
     * SubscribeContinuation at the saved label.
     */
    @SuppressWarnings("unchecked")
    public final Object onSubscription(Continuation<? super Unit> completion) {
        SubscribeContinuation cont;
        if (completion instanceof SubscribeContinuation && ((SubscribeContinuation) completion).collector == this
                && (((SubscribeContinuation) completion).label & Integer.MIN_VALUE) != 0) {
            cont = (SubscribeContinuation) completion;
            cont.label -= Integer.MIN_VALUE;
        } else {
            cont = new SubscribeContinuation((SubscribedFlowCollector<Object>) (SubscribedFlowCollector) this, (Continuation) completion);
        }
        Object suspended = IntrinsicsKt.getCOROUTINE_SUSPENDED();
        switch (cont.label) {
            case 0:
                ResultKt.throwOnFailure(cont.result);
                cont.spilledCollector = this;
                cont.label = 1;
                if (((functional.Function2<Object, Object, Object>) (functional.Function2) action).invoke(collector, cont) == suspended) {
                    return suspended;
                }
                break;
            case 1:
                ResultKt.throwOnFailure(cont.result);
                break;
            case 2:
                ResultKt.throwOnFailure(cont.result);
                return Unit.INSTANCE;
            default:
                throw new IllegalStateException("call to 'resume' before 'invoke' with coroutine");
        }
        // A wrapped subscribed collector runs its own action after this one
        if (collector instanceof SubscribedFlowCollector) {
            cont.label = 2;
            if (((SubscribedFlowCollector<T>) collector).onSubscription(cont) == suspended) {
                return suspended;
            }
        }
        return Unit.INSTANCE;
    }
}

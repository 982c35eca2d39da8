/*
 * Continuation frame for a suspending emit-all routine. It holds the collector, the source
 * channel, a flag, the last result and the state label across suspensions. When resumed, it passes
 * itself back to e7.a_2.d.
 */
package app.flow;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.coroutines.jvm.internal.DebugMetadata;
import kotlinx.coroutines.channels.ReceiveChannel;

@DebugMetadata(
        c = "kotlinx.coroutines.flow.FlowKt__ChannelsKt",
        f = "Channels.kt",
        l = {51, 62},
        m = "emitAllImpl$FlowKt__ChannelsKt"
)
public final class EmitAllContinuation<T> extends ContinuationImpl {
    public FlowCollector collector;
    public ReceiveChannel source;
    public boolean flag;
    public Object result;
    // Holds the resume point; invokeSuspend sets the sign bit on top of this value.
    public int label;

    public EmitAllContinuation(Continuation<? super EmitAllContinuation> completion) {
        super((Continuation) completion);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Sign bit marks a resumption through this continuation
        this.label |= Integer.MIN_VALUE;
        return e7.a_2.d(null, null, false, this);
    }
}

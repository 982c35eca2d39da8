package app.flow;

import a6.c_2;
import a6.e_2;

@e_2(
        c = "kotlinx.coroutines.flow.FlowKt__ChannelsKt",
        f = "Channels.kt",
        l = {51, 62},
        m = "emitAllImpl$FlowKt__ChannelsKt"
)
public final class EmitAllContinuation<T> extends c_2 {
    public FlowCollector collector;
    public p6.r_2 source;
    public boolean flag;
    public Object result;
    public int label;

    public EmitAllContinuation(y5.d_2<? super EmitAllContinuation> completion) {
        super((y5.d_2) completion);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Sign bit marks a resumption through this continuation
        this.label |= Integer.MIN_VALUE;
        // Re-enters the implementation with this continuation, so it resumes at the saved label.
        return e7.a_2.d(null, null, false, this);
    }
}

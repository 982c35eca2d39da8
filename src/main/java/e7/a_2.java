/*
 * Drains a channel into a collector as a hand-built coroutine state machine: d receives an
 * element, emits it and repeats, keeping collector, channel, consume flag and label in an
 * EmitAllContinuation frame across suspensions. A closed channel ends the loop with Unit, and any
 * other failure cancels a consumed channel and is rethrown.
 */
package e7;

import app.flow.EmitAllContinuation;
import app.flow.FlowCollector;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlinx.coroutines.channels.ChannelsKt;
import kotlinx.coroutines.channels.ClosedReceiveChannelException;
import kotlinx.coroutines.channels.ReceiveChannel;

/** The emit-all loop of the app's flow code: receives each element of a channel and emits it to a collector, suspending through EmitAllContinuation. */
public final class a_2 {
    // Label 1 waits for an element, label 2 for its emission; a resumed frame brings its own arguments
    public static Object d(FlowCollector collector, ReceiveChannel channel, boolean consume, Continuation completion) {
        EmitAllContinuation frame;
        // A resume re-enters with its own frame and the sign bit of label set; clearing that bit
        // leaves the state number, so the stored arguments are used, not the passed ones.
        if (completion instanceof EmitAllContinuation && (((EmitAllContinuation) completion).label & Integer.MIN_VALUE) != 0) {
            frame = (EmitAllContinuation) completion;
            frame.label -= Integer.MIN_VALUE;
        } else {
            frame = new EmitAllContinuation(completion);
            frame.collector = collector;
            frame.source = channel;
            frame.flag = consume;
        }
        Object suspended = IntrinsicsKt.getCOROUTINE_SUSPENDED();
        Object value = frame.result;
        int state = frame.label;
        try {
            if (state > 2) {
                throw new IllegalStateException("call to 'resume' before 'invoke' with coroutine");
            }
            if (state != 0) {
                try {
                    // A failed result rethrows here; closure while waiting for an element (state
                    // 1) is a normal end, but a closure raised during an emission propagates.
                    ResultKt.throwOnFailure(value);
                } catch (ClosedReceiveChannelException closed) {
                    if (state != 1) {
                        throw closed;
                    }
                    return finish(frame, null);
                }
            }
            while (true) {
                // On resume in state 1 the received element is already in value, so receive is
                // skipped once.
                if (state != 1) {
                    frame.label = 1;
                    try {
                        value = frame.source.receive(frame);
                    } catch (ClosedReceiveChannelException closed) {
                        return finish(frame, null);
                    }
                    if (value == suspended) {
                        return suspended;
                    }
                }
                frame.label = 2;
                if (frame.collector.emit(value, frame) == suspended) {
                    return suspended;
                }
                // Resetting state makes the next pass receive again; emit's own result is not
                // kept.
                state = 0;
            }
        } catch (Throwable e) {
            // The failure is passed as the cancel cause, and only a consumed channel is cancelled.
            if (frame.flag) {
                ChannelsKt.cancelConsumed(frame.source, e);
            }
            throw e;
        }
    }

    // A closed channel ends the loop normally
    private static Object finish(EmitAllContinuation frame, Throwable cause) {
        if (frame.flag) {
            ChannelsKt.cancelConsumed(frame.source, cause);
        }
        return Unit.INSTANCE;
    }
}

/*
 * Flow backed by a channel: it runs a stored suspending block against the producer scope of its
 * channel. When operators are fused, create returns a fresh copy that keeps the same block but
 * takes the new context, capacity and overflow policy.
 */
package app.flow;

public class BlockFlow<T> extends kotlinx.coroutines.flow.internal.ChannelFlow<T> {
   public final functional.Function2<kotlinx.coroutines.channels.ProducerScope<? super T>, kotlin.coroutines.Continuation<? super kotlin.Unit>, Object> block;

   // bufferOverflow is the ordinal of the channel's BufferOverflow
   public BlockFlow(functional.Function2 block, kotlin.coroutines.CoroutineContext context, int capacity, int bufferOverflow) {
      // The ordinal is used as an index into BufferOverflow.values(), so it must lie within that
      // enum's range. create passes ordinal() back, so the value round-trips exactly.
      super(context, capacity, kotlinx.coroutines.channels.BufferOverflow.values()[bufferOverflow]);
      this.block = block;
   }

   @Override
   protected kotlinx.coroutines.flow.internal.ChannelFlow<T> create(kotlin.coroutines.CoroutineContext context, int capacity, kotlinx.coroutines.channels.BufferOverflow onBufferOverflow) {
      return new BlockFlow<T>(block, context, capacity, onBufferOverflow.ordinal());
   }

   // The block runs with the producer scope as its receiver
   @Override
   protected Object collectTo(kotlinx.coroutines.channels.ProducerScope<? super T> scope, kotlin.coroutines.Continuation<? super kotlin.Unit> continuation) {
      return block.invoke(scope, continuation);
   }

   @Override
   public final String toString() {
      return "block[" + this.block + "] -> " + super.toString();
   }
}

package app.flow;

/**
 * Flow whose body is the stored block. toString lists the block and then the base description.
 */
public class BlockFlow<T> extends r6.e_2<T> {
   public final f6.p_2<p6.p_2<? super T>, y5.d_2<? super w5.j_2>, Object> block;

   public BlockFlow(f6.p_2 block, y5.f_2 context, int capacity, int bufferOverflow) {
      super(context, capacity, bufferOverflow);
      this.block = block;
   }

   @Override
   public final String toString() {
      return "block[" + this.block + "] -> " + super.toString();
   }
}

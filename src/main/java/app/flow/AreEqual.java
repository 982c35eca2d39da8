package app.flow;

/**
 * Two-argument function object with a single shared instance.
 */
public final class AreEqual extends g6.j_2 implements f6.p_2 {
   public static final AreEqual INSTANCE = new AreEqual();

   public AreEqual() {
      super(2);
   }

   @Override
   public final Object invoke(Object first, Object second) {
      return g6.i_2.a(first, second);
   }
}

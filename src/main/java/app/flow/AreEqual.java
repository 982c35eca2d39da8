/*
 * Function object for two arguments. Its invoke compares them with Kotlin's null-safe equality and
 * returns the boxed Boolean result.
 */
package app.flow;

public final class AreEqual extends kotlin.jvm.internal.Lambda implements functional.Function2 {
   public static final AreEqual INSTANCE = new AreEqual();

   public AreEqual() {
      super(2);
   }

   @Override
   public final Object invoke(Object first, Object second) {
      return kotlin.jvm.internal.Intrinsics.areEqual(first, second);
   }
}

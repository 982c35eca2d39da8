/*
 * Function object for one argument that returns its argument unchanged, kept as a reusable
 * singleton.
 */
package app.flow;

public final class Identity extends kotlin.jvm.internal.Lambda<Object> implements functional.Function1<Object, Object> {
   public static final Identity INSTANCE = new Identity();

   public Identity() {
      super(1);
   }

   @Override
   public final Object invoke(Object value) {
      return value;
   }
}

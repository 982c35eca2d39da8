package functional;

import kotlin.jvm.internal.FunctionBase;

/** A functional interface (callback) that takes 4 argument(s) */
public interface Function4<A, B, C, D, R> extends FunctionBase<R> {

    R invoke(A a, B b, C c, D d);

}

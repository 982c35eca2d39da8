package functional;

import kotlin.jvm.internal.FunctionBase;

/** A functional interface (callback) that takes 3 argument(s) */
public interface Function3<A, B, C, R> extends FunctionBase<R> {

    R invoke(A a, B b, C c);

}

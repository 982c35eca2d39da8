package functional;

import kotlin.jvm.internal.FunctionBase;

/** A functional interface (callback) that takes 2 argument(s) */
public interface Function2<A, B, R> extends FunctionBase<R> {

    R invoke(A a, B b);

}

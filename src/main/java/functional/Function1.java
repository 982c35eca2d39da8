package functional;

import kotlin.jvm.internal.FunctionBase;

/** A functional interface (callback) that takes 1 argument(s) */
public interface Function1<A, R> extends FunctionBase<R> {

    R invoke(A a1);

}

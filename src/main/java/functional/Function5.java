package functional;

import kotlin.jvm.internal.FunctionBase;

/** A functional interface (callback) that takes 5 argument(s) */
public interface Function5<A, B, C, D, E, R> extends FunctionBase<R> {

}

package functional;

import kotlin.jvm.internal.FunctionBase;

/** A functional interface (callback) that takes 7 argument(s) */
public interface Function7<A, B, C, D, E, F, G, R> extends FunctionBase<R> {

}

package functional;

import kotlin.jvm.internal.FunctionBase;

/** A functional interface (callback) that takes 10 argument(s) */
public interface Function10<A, B, C, D, E, F, G, H, I, J, R> extends FunctionBase<R> {

}

package functional;

import kotlin.jvm.internal.FunctionBase;

/** A functional interface (callback) that takes 11 argument(s) */
public interface Function11<A, B, C, D, E, F, G, H, I, J, K, R> extends FunctionBase<R> {

}

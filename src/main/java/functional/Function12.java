package functional;

import kotlin.jvm.internal.FunctionBase;

/** A functional interface (callback) that takes 12 argument(s) */
public interface Function12<A, B, C, D, E, F, G, H, I, J, K, L, R> extends FunctionBase<R> {

}

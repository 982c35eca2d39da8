package functional;

import kotlin.jvm.internal.FunctionBase;

/** A functional interface (callback) that takes 9 argument(s) */
public interface Function9<A, B, C, D, E, F, G, H, I, R> extends FunctionBase<R> {

}

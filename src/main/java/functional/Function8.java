package functional;

import kotlin.jvm.internal.FunctionBase;

/** A functional interface (callback) that takes 8 argument(s) */
public interface Function8<A, B, C, D, E, F, G, H, R> extends FunctionBase<R> {

}

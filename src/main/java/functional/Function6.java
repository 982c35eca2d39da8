package functional;

import kotlin.jvm.internal.FunctionBase;

/** A functional interface (callback) that takes 6 argument(s) */
public interface Function6<A, B, C, D, E, F, R> extends FunctionBase<R> {

}

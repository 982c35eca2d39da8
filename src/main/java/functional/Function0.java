package functional;

import kotlin.jvm.internal.FunctionBase;

/** A functional interface (callback) that takes no arguments */
public interface Function0<R> extends FunctionBase<R> {

    R invoke();

}

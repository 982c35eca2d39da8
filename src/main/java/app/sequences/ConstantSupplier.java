/*
 * Wraps one value in a zero-argument function whose invoke returns that same stored value on every
 * call.
 */
package app.sequences;

import functional.Function0;
import kotlin.jvm.internal.Lambda;

public final class ConstantSupplier extends Lambda<Object> implements Function0<Object> {
    public final Object value;

    @Override
    public final Object invoke() {
        return value;
    }

    public ConstantSupplier(Object obj) {
        super(0);
        this.value = obj;
    }
}

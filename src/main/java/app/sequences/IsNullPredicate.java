/*
 * One-argument function that returns true for null input and false for anything else; its shared
 * INSTANCE is the null test used by filterNotNull.
 */
package app.sequences;

import functional.Function1;
import kotlin.jvm.internal.Lambda;

public final class IsNullPredicate extends Lambda implements Function1 {
    public static final IsNullPredicate INSTANCE = new IsNullPredicate();


    public IsNullPredicate() {
        super(1);
    }

    @Override
    public final Object invoke(Object obj) {
        if (obj == null) {
            return true;
        }
        return false;
    }
}

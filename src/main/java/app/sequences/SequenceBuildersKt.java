/*
 * Builds a sequence from a seed value and a next function: a null seed gives the shared empty
 * sequence, otherwise the seed is wrapped in a ConstantSupplier.
 */
package app.sequences;

import kotlin.sequences.Sequence;
import common.UtilsBase;
import functional.Function1;
import kotlin.jvm.internal.Intrinsics;

public class SequenceBuildersKt extends UtilsBase {
    public static final Sequence generateSequence(Function1 nextFunction, Object seedFunction) {
        Intrinsics.checkNotNullParameter(nextFunction, "nextFunction");
        return seedFunction == null ? EmptySequence.INSTANCE : new ConstrainedSequence(new ConstantSupplier(seedFunction), nextFunction);
    }
}

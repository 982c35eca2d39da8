package app.sequences;

import common.UtilsBase;
import functional.Function1;
import runtime.Checks;

public class SequenceBuildersKt extends UtilsBase {
    public static final Sequence generateSequence(Function1 nextFunction, Object seedFunction) {
        Checks.checkParameterNotNull(nextFunction, "nextFunction");
        // A null seed yields the shared empty sequence without touching nextFunction; any other
        // seed is wrapped as a constant supplier.
        return seedFunction == null ? EmptySequence.INSTANCE : new ConstrainedSequence(new ConstantSupplier(seedFunction), nextFunction);
    }
}

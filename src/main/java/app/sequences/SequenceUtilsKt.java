/*
 * Holds sequence helpers: filterNotNull chains a TransformingSequence into a FilteringSequence so
 * items are mapped lazily and null results are dropped, and toList drains any sequence into a
 * list.
 */
package app.sequences;

import kotlin.sequences.Sequence;
import kotlin.collections.EmptyList;
import functional.Function1;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class SequenceUtilsKt extends SequenceBase {
    public static final FilteringSequence filterNotNull(Sequence sequence, Function1 transform) {
        Intrinsics.checkNotNullParameter(transform, "transform");
        TransformingSequence transformed = new TransformingSequence(sequence, transform);
        IsNullPredicate isNullPredicate = IsNullPredicate.INSTANCE;
        Intrinsics.checkNotNullParameter(isNullPredicate, "predicate");
        // The filter keeps items whose null test yields false; for example, transform results a,
        // null, b come out as a and b.
        return new FilteringSequence(transformed, isNullPredicate);
    }

    public static final <T> List<T> toList(Sequence<? extends T> sequence) {
        List<T> emptyList;
        List<T> list = new ArrayList<>();
        for (Iterator<? extends T> iterator = sequence.iterator(); iterator.hasNext();) {
            list.add(iterator.next());
        }
        // The result is sized down: no elements give the shared EmptyList, one element gives an
        // immutable singleton list, and two or more return the ArrayList itself.
        switch (list.size()) {
            case 0:
                emptyList = EmptyList.INSTANCE;
                break;
            case 1:
                emptyList = Collections.singletonList(list.get(0));
                Intrinsics.checkNotNullExpressionValue(emptyList, "singletonList(element)");
                break;
            default:
                emptyList = list;
                break;
        }
        return emptyList;
    }
}

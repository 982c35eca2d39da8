/*
 * Flow subtype that redeclares collect and adds no members.
 */
package app.flow;

public interface RestrictedFlow<T> extends Flow<T> {
    @Override
    Object collect(FlowCollector<? super T> collector, kotlin.coroutines.Continuation<? super kotlin.Unit> continuation);
}

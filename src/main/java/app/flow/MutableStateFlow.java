/*
 * State flow that also accepts values, both through emit and through setValue.
 */
package app.flow;

public interface MutableStateFlow<T> extends StateFlow<T>, RestrictedFlow<T>, FlowCollector {
   void setValue(T value);
}

/*
 * Marker interface for state flows; it adds nothing beyond RestrictedFlow.
 */
package app.flow;

public interface StateFlow<T> extends RestrictedFlow<T> {
}

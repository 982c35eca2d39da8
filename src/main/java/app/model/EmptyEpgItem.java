package app.model;

/**
 * Holder of an event row whose column indexes are resolved also without a row view, so rows can
 * be read into events for look-ups (by event id, by start time, neighbours) outside the list.
 */
public abstract class EmptyEpgItem extends ViewHolder {
}

package app.selection;

/**
 * Marks a cursor list adapter whose rows can be selected several at a time: a long press starts
 * the selection and further taps add or remove rows (EventCursorAdapter.isMultiSelectMode).
 */
public interface MultiSelectAdapter {
}

package app.epg.list;

/**
 * Column indexes of one cursor, resolved once by an adapter's getColumnMap and handed back to its
 * createEvent for every row; each adapter defines its own implementing holder.
 */
public interface CursorItem {
}

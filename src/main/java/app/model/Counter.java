package app.model;

/** A download of a recording as stored in the downloads table: its status and its size in bytes. */
public class Counter {
    /** Download status; null is stored as 0. */
    public Integer status;
    public long size;

    public final long getSize() {
        return size;
    }
}

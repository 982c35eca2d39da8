package app.model;

import java.util.Locale;

/** Number and total size of the recordings of one movie list page (all, default, trash or one location). */
public class MovieCounts {
    public int count;
    /** Total size in GB; the two lists fill one of sizeGb and totalSize. */
    public double sizeGb;
    public double totalSize;
    /** Index of the location in the location list; null for the pages all, default and trash. */
    public Integer locationIndex;

    /** The total size in GB with one decimal, e.g. "12.3". */
    public String getSizeGb() {
        return String.format(Locale.US, "%.1f", sizeGb > 0 ? sizeGb : totalSize);
    }
}

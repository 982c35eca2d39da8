package app.model;

import java.util.Date;

/** A recording as the receiver lists it (/web/movielist e2movie), before it is stored in the movies table. */
public class Movie {
    public String title;
    public String description;
    public String descriptionExt;
    public String serviceName;
    /** The recording's own service reference (e2servicereference, "1:0:0:0:0:0:0:0:0:0:/hdd/movie/x.ts"). */
    public String serviceRefFile;
    /** Full path of the file (e2filename). */
    public String file;
    /** Directory the recording was listed in. */
    public String location;
    /** File size in bytes as text (e2filesize). */
    public String size;
    /** Tags separated by blanks (e2tags). */
    public String tags;
    /** Part already watched in percent, as text. */
    public String seenPercent;
    /** Start of the recording (e2time). */
    public Date time;
    /** Length as the receiver writes it (e2length), e.g. "90:00", "1:30:00" or seconds. */
    public String length;

    public final Date getTime() {
        return time;
    }

    /** The length in seconds; 0 when unknown. */
    public final int getLength() {
        if (length == null || length.trim().length() == 0) {
            return 0;
        }
        try {
            int seconds = 0;
            for (String part : length.trim().split(":")) {
                seconds = seconds * 60 + Integer.parseInt(part.trim());
            }
            return seconds;
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}

package app.model;

import java.util.HashMap;
import java.util.List;

/** The receiver's information on one recording (/api/movieinfo): its name and its cut marks. */
public class MovieInfo {
    public String name;
    /** Cut marks by type (3 is the last played position), each a list of positions in 90 kHz ticks. */
    public HashMap<Integer, List<Long>> cuts = new HashMap<>();

    public final String getName() {
        return name;
    }
}

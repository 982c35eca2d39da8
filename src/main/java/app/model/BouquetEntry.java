package app.model;

import java.util.ArrayList;
import java.util.List;

/** The receiver's /web/about record: web interface version, model, playing service and tuners. */
public class BouquetEntry {
    /** Web interface version (e2webifversion). */
    public String name;
    /** Receiver model (e2model). */
    public String reference;
    /** Name of the service playing now (e2servicename). */
    public String description;
    /** Names of the tuners (e2nim), one entry per tuner. */
    public List<String> entries = new ArrayList<>();
}

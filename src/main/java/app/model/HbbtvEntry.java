package app.model;

import java.util.ArrayList;
import java.util.List;

/** An HbbTV application (a row of hbbtv) and the channels it belongs to (hbbtv_channels). */
public class HbbtvEntry {
    public Integer hbbtvId;
    public String url;
    public Integer pos;
    public String title;
    public String picon;
    public boolean html;
    public boolean exp;
    public boolean enabled;
    public List<String> channelNames = new ArrayList<>();
}

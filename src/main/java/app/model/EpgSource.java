package app.model;

/** An XMLTV EPG source of an IPTV list (a row of iptv_epg). */
public class EpgSource {
    public String name;
    public String url;
    public boolean enabled;
    /** The IPTV list the EPG belongs to. */
    public Integer channelId;
}

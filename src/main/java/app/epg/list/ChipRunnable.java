package app.epg.list;

/** One channel of an IPTV (M3U) list, as DatabaseHelper.saveIptvChannels stores it in iptv_channels. */
public class ChipRunnable {
    public String name;
    public String tvgName;
    public String tvgId;
    public boolean enabled = true;
    public String url;
    public String piconUrl;
    public int groupId;
    public int pos;
    public int favLink;
    /** Null until the channel is stored; saveIptvChannels then writes the assigned id back. */
    public Integer channelId;
}

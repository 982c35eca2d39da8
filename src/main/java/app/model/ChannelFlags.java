package app.model;

/** One IPTV playlist source (a row of iptv_list): address, login and how its groups are turned into bouquets. */
public class ChannelFlags {
    public Integer listId;
    public String name;
    public String url;
    public String user;
    public String password;
    /** Each group becomes its own bouquet; otherwise all groups of the list form one bouquet. */
    public boolean splitGroups;
    public boolean combine;
    /** Reload interval of the list. */
    public Integer updateInterval;
    /** Duplicate channels are removed when the list's channels are read. */
    public boolean channelOption;
}

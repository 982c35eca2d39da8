package app.model;

/** One group of an IPTV list (a row of iptv_groups); enabled groups become bouquets. */
public class ChannelEntry {
    public String name;
    public boolean enabled;
    public Integer groupId;
    /** Sort position; a group without one is ordered by its groupId. */
    public Integer position;
    /** The IPTV list (iptv_list.listid) the group belongs to. */
    public Integer listId;
}

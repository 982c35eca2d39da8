package app.player;

/** One entry of an M3U playlist: its stream URL, title, group, second line and logo. */
public final class PlaylistItem {
    public String url;
    public String title;
    public String group;
    public String subtitle;
    public String piconUrl;

    public String getTitle() {
        return title != null ? title : url;
    }
}

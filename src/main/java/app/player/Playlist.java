package app.player;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;

/** The M3U playlist a player steps through: its entries, the current index and whether it is in use. */
public final class Playlist {
    public final ArrayList<PlaylistItem> items = new ArrayList<>();
    public int index;
    public boolean active;

    /** The entry at index, or null outside the list. */
    public PlaylistItem getCurrent() {
        return index >= 0 && index < items.size() ? items.get(index) : null;
    }

    /**
     * Reads an extended M3U list: "#EXTINF:-1 tvg-logo=".." group-title="..",Title" lines followed by the
     * URL; "#EXTGRP:" sets the group. Returns the number of entries read.
     */
    public int parse(Reader reader) throws IOException {
        items.clear();
        index = 0;
        BufferedReader in = new BufferedReader(reader);
        PlaylistItem pending = null;
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.startsWith("#EXTINF")) {
                pending = new PlaylistItem();
                int comma = line.lastIndexOf(',');
                if (comma >= 0)
                    pending.title = line.substring(comma + 1).trim();
                pending.piconUrl = attribute(line, "tvg-logo");
                pending.group = attribute(line, "group-title");
                pending.subtitle = attribute(line, "tvg-name");
            } else if (line.startsWith("#EXTGRP:")) {
                if (pending == null)
                    pending = new PlaylistItem();
                pending.group = line.substring(8).trim();
            } else if (line.length() > 0 && !line.startsWith("#")) {
                PlaylistItem item = pending != null ? pending : new PlaylistItem();
                item.url = line;
                items.add(item);
                pending = null;
            }
        }
        active = !items.isEmpty();
        return items.size();
    }

    public static String attribute(String line, String name) {
        int start = line.indexOf(name + "=\"");
        if (start < 0)
            return null;
        start += name.length() + 2;
        int end = line.indexOf('"', start);
        return end > start ? line.substring(start, end) : null;
    }
}

package app.model;

import java.util.ArrayList;

/** A node of the recording directory tree: a directory path, its index in the location list and its subdirectories. */
public class LocationNode {
    /** The directory path, e.g. "/hdd/movie/news/". */
    public final String path;
    /** Same as path. */
    public final String name;
    /** Index of the directory in the ordered location list, -1 for a directory added only to hold others. */
    public final int id;
    /** The directory is a stored, enabled recording location. */
    public final boolean supportFolder;
    /** The node was added only to hold its children. */
    public boolean placeholder;
    public final ArrayList<LocationNode> children = new ArrayList<>();

    public LocationNode(String path, int id, boolean supportFolder) {
        this.path = path;
        this.name = path;
        this.id = id;
        this.supportFolder = supportFolder;
    }

    /** The directory's own name, the last part of the path ("news" for "/hdd/movie/news/"). */
    public final String getName() {
        String p = LocationList.normalizePath(path, false);
        if (p == null) {
            return "";
        }
        int slash = p.lastIndexOf('/');
        return slash >= 0 && slash < p.length() - 1 ? p.substring(slash + 1) : p;
    }
}

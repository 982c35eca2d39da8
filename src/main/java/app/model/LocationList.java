package app.model;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashSet;

import app.epg.AppController;

/**
 * The recording directories of the receiver (/web/getlocations, the locations table, FTP or SSH
 * search). Callers reach the one list under three names: locations, paths and names.
 */
public class LocationList {
    public final ArrayList<String> locations = new ArrayList<>();
    /** The same list as locations. */
    public final ArrayList<String> paths = locations;
    /** The same list as locations. */
    public final ArrayList<String> names = locations;

    /** Drops repeated directories, keeping the first of each. */
    public final void prepare(Context context) {
        ArrayList<String> unique = new ArrayList<>(new LinkedHashSet<>(locations));
        locations.clear();
        locations.addAll(unique);
    }

    /** Moves the main movie directory to the front, as the location tree shows it. */
    public final void finishLoading(Context context) {
        String mainDir = AppController.getInstance(context).getMovieDirectory(true);
        for (int i = locations.size() - 1; i > 0; i--) {
            if (isSamePath(locations.get(i), mainDir)) {
                locations.add(0, locations.remove(i));
                break;
            }
        }
    }

    /** Backslashes become slashes; with trailingSlash the path ends in "/", without it no "/" ends it. Null stays null. */
    public static String normalizePath(String path, boolean trailingSlash) {
        if (path == null) {
            return null;
        }
        path = path.replace("\\", "/");
        if (trailingSlash) {
            return path.endsWith("/") ? path : path + "/";
        }
        while (path.length() > 1 && path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        return path;
    }

    public static String normalize(String path, boolean trailingSlash) {
        return normalizePath(path, trailingSlash);
    }

    /** Two directories are the same when they differ only in slashes at the end or backslashes. */
    public static boolean isSamePath(String a, String b) {
        if (a == null || b == null) {
            return a == b;
        }
        return normalizePath(a, false).equals(normalizePath(b, false));
    }

    public static boolean isEqual(String a, String b) {
        return isSamePath(a, b);
    }

    /** A path below base loses the base, which is replaced by replacement (null: nothing); other paths are returned as they are. */
    public static String stripBasePath(String path, String base, String replacement) {
        if (path == null || base == null || base.length() == 0 || !path.startsWith(base)) {
            return path;
        }
        if (path.length() > base.length() && !base.endsWith("/") && !base.endsWith("\\")
                && path.charAt(base.length()) != '/' && path.charAt(base.length()) != '\\') {
            return path;
        }
        return (replacement == null ? "" : replacement) + path.substring(base.length());
    }

    public static String stripPrefix(String path, String base, String replacement) {
        return stripBasePath(normalizePath(path, false), normalizePath(base, false), replacement);
    }

    public static String replace(String path, String base, String replacement) {
        return stripPrefix(path, base, replacement);
    }
}

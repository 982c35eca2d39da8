/*
 * Loads a location tree in the background and provides recursive helpers for searching
 * LocationNode lists and expanding nodes in an AndroidTreeView. The constructor starts
 * LocationLoadTask on a private single-thread executor. When the task finishes, locations and
 * locationNames are replaced by the two parts of buildLocationTree's result, and saveLocations is
 * called with "LOCATIONS_TREE_DATA_AVAILABLE". Until then locations is null and locationNames is
 * empty, so getLocationAtPosition returns "".
 */
package app.adapters;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import app.model.LocationNode;
import app.model.LocationList;

import com.unnamed.b.atv.model.TreeNode;
import com.unnamed.b.atv.view.AndroidTreeView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import app.epg.AppController;

public final class LocationTreeHelper {

    public List<LocationNode> locations;
    public List<String> locationNames = new ArrayList();
    public final Context context;

    public LocationTreeHelper(Activity context, boolean maxRecording) {
        this.context = context;
        // One thread and a one-slot fair queue. allowCoreThreadTimeOut lets that thread end after
        // one idle minute, and each helper creates its own executor.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 1, TimeUnit.MINUTES, new ArrayBlockingQueue(1, true));
        executor.allowCoreThreadTimeOut(true);
        new LocationLoadTask(this, context, maxRecording).executeOnExecutor(executor);
    }

    public static final class LocationLoadTask extends AsyncTask<Void, Void, Void> {

        public final Context context;
        public final boolean showHidden;
        public Object[] locations;
        public final LocationTreeHelper adapter;

        public LocationLoadTask(LocationTreeHelper adapter, Activity context, boolean showHidden) {
            this.adapter = adapter;
            this.context = context;
            this.showHidden = showHidden;
        }

        @Override
        public final void onPreExecute() {

        }

        @Override
        public final Void doInBackground(Void[] params) {
            this.locations = AppController.getInstance(this.context).buildLocationTree(this.showHidden);
            return null;
        }

        @Override
        public final void onPostExecute(Void result) {
            // Element 0 is cast to the node list and element 1 to the name list; both casts are
            // unchecked.
            this.adapter.locations = (List) locations[0];
            this.adapter.locationNames = (List) locations[1];
            AppController.getInstance(this.adapter.context).saveLocations(null, "LOCATIONS_TREE_DATA_AVAILABLE");
        }
    }

    /**
     * Recurses up to the root first and expands nodes on the way back down, so every node from the
     * root to element ends up open.
     */
    public static void expandParents(AndroidTreeView treeView, TreeNode element) {
        if (element.getParent() != null) {
            expandParents(treeView, element.getParent());
            treeView.expandNode(element.getParent());
        }
        treeView.expandNode(element);
    }

    /**
     * With showAll false every node is expanded. With showAll true only selected nodes are, but
     * the walk still visits every descendant, so a selected child under an unselected parent is
     * expanded too.
     */
    public static void expandMatching(AndroidTreeView treeView, TreeNode element, boolean showAll) {
        if (!showAll || element.isSelected())
            treeView.expandNode(element);

        if (element.getChildren() != null) {
            for (TreeNode node : element.getChildren()) {
                expandMatching(treeView, node, showAll);
            }
        }
    }

    /**
     * Searches depth-first and tests a node before its children, so the first match in list order
     * wins. A null list at any level yields null.
     */
    public static LocationNode findNodeByName(String locationName, List<LocationNode> locationNodes) {
        if (locationNodes != null) {
            for (LocationNode node : locationNodes) {
                if (node.name.equals(locationName)) {
                    return node;
                }

                LocationNode children = findNodeByName(locationName, node.children);
                if (children != null)
                    return children;
            }
        }

        return null;
    }

    /**
     * Returns the parent argument of the level where the name matches, so a top-level match
     * returns whatever parent the first call was given. This method has no null check, so
     * locationNodes and every children list it reaches must be non-null.
     */
    public static LocationNode findParentByName(String locationName, LocationNode parent, List<LocationNode> locationNodes) {
        for (LocationNode node : locationNodes) {
            if (node.name.equals(locationName)) {
                return parent;
            }

            LocationNode children = findParentByName(locationName, node, node.children);
            if (children != null)
                return children;
        }

        return null;
    }

    /**
     * Guards the empty list held before loading finishes, as well as negative positions.
     */
    public final String getLocationAtPosition(int position) {
        if (locationNames.size() > position && position >= 0)
            return locationNames.get(position);
        else {
            AppController.log("getLocationAtPosition was empty for pos " + position, false, false, false);
            return "";
        }
    }

    // Shows a location relative to the given root path as "a > b"; the root itself is shown as the prefix.
    public final String formatLocation(int position, String prefix, String locationPath) {
        // The prefix is returned unchanged when the location at this position counts as equal to
        // locationPath under LocationList.isEqual.
        String out = prefix;

        String location = this.getLocationAtPosition(position);
        if (!LocationList.isEqual(locationPath, location)) {
            // An unknown position gives "", which leaves out empty.
            out = "";
            if (location.length() > 0) {
                if (location.startsWith(locationPath)) {
                    // String.replace swaps every occurrence of locationPath, not only the leading
                    // one. With path "/m", prefix "X" and location "/m/a/b/", this gives "X/a/b/".
                    location = location.replace(locationPath, prefix).trim();
                }

                if (location.length() > 1) {
                    // Drops the last character, which for the example is the trailing slash:
                    // "X/a/b" then becomes "X>a>b". A one-character location leaves out as "".
                    location = location.substring(0, location.length() - 1);
                    location = location.replace("/", ">").trim();
                    if (location.startsWith("> "))
                        location = location.substring(2);
                    if (location.startsWith(">"))
                        location = location.substring(1);

                    out = location.trim();
                }
            }
        }

        return out;
    }
}

/*
 * Drives the movie-list pager. Page 0 shows the trash, page 1 shows all movies, and each later
 * page shows one recording location, where page i maps to locations.paths[i - 2]. The adapter
 * listens to AppController property events to keep count labels, the location list and page
 * contents current. It binds each page's RecyclerView to a MovieAdapter held in the static
 * adapterCache, keyed by page index. The static currentTab is shared state: setPosition writes it,
 * and setRefreshing, getPageTitle and the event handlers read it. The constructor registers the
 * listener and loads locations before calling reset, which sizes the page count.
 */
package app.movie;

import android.app.Activity;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import app.datepicker.DreamFragment;
import app.epg.AppController;
import app.model.EpgEvent;
import app.model.LocationList;
import app.model.MovieCounts;

import de.zenrotec.dreamepg.player.R;
import de.zenrotec.dreamepg.ui.StatefulLayoutManager;
import de.zenrotec.dreamepg.ui.StatefulRecyclerView;

import app.epg.list.BaseEPGPagerAdapter;
import app.epg.list.BaseEpgAdapter;
import app.epg.list.EpgPage;
import app.epg.list.SimpleEPGPagerAdapter;

import app.epg2.EpgFragment;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;

import app.main.MainActivity;
import app.main.Preferences;

import app.task.EventMessage;
import app.task.FolderUpdateTask;
import app.task.TaskManager;

public final class MoviePagerAdapter extends SimpleEPGPagerAdapter implements PropertyChangeListener {
    /**
     * Static, so cached adapters outlive any one pager instance. The key is the page index.
     * refreshPages removes one entry or clears them all, which forces bindPage to build a fresh
     * adapter.
     */
    public static final HashMap adapterCache = new HashMap<>();
    /**
     * Static page index shared by every instance. It starts at 2, the first location page, and the
     * constructor passes it to super so a new pager opens on the last selected tab.
     */
    public static int currentTab = 2;
    public final MovieFragment fragment;
    public MovieCounts movieCountAll = null;
    public MovieCounts movieCountDefault = null;
    /**
     * Filled from MOVIES_COUNT_OTHER events and keyed by each count's locationIndex. The label
     * getters look up page index minus 2, so page 3 reads the entry under key 1.
     */
    public final HashMap otherMovieCounts = new HashMap<>();
    public MovieCounts movieCountTrash = null;
    public LocationList locations;

    @NonNull
    public static MovieAdapter createMovieAdapter(RecyclerView recyclerView, int i, int i2, boolean z, Activity activity, DreamFragment dreamFragment, String str, String str2, boolean z2, EpgEvent epgEvent, BaseEPGPagerAdapter bTPagerAdapter) {
        // Builds each page adapter with a fresh MovieDiffCallback. The arguments are reordered
        // relative to the parameters: the layout i2 comes second and the page index i goes last.
        return new MovieAdapter(activity, i2, activity, dreamFragment, recyclerView, str, epgEvent, str2, new MovieDiffCallback(), z, z2, bTPagerAdapter, i);
    }

    @Override
    public final int getLayoutId() {
        return R.layout.fragment_movie_view;
    }

    @Override
    public final int getPageViewId() {
        return R.id.ListViewMovies;
    }

    public final String getSizeLabel(int i) {
        // Returns an empty string while no count has arrived for the location, for example before
        // the first MOVIES_COUNT_OTHER event for that page.
        return this.otherMovieCounts.get(i - 2) != null ? ((MovieCounts) this.otherMovieCounts.get(i - 2)).getSizeGb() + " GB" : "";
    }

    public final String getAllCountLabel(String str, String str2) {
        MovieCounts movieCounts = this.movieCountAll;
        // The caller supplies the singular (str) and plural (str2) words. A count of 1 gives "1 "
        // + str, while 0 or 5 give the plural, for example "5 " + str2. A null count gives "".
        return movieCounts != null ? movieCounts.count == 1 ? this.movieCountAll.count + " " + str : this.movieCountAll.count + " " + str2 : "";
    }

    public final String getOtherCountLabel(int i, String str, String str2) {
        // Same singular/plural rule as getAllCountLabel, applied to the location at page index
        // minus 2, with "" when that location has no count yet.
        return this.otherMovieCounts.get(i - 2) != null ? ((MovieCounts) this.otherMovieCounts.get(i - 2)).count == 1 ? ((MovieCounts) this.otherMovieCounts.get(i - 2)).count + " " + str : ((MovieCounts) this.otherMovieCounts.get(i - 2)).count + " " + str2 : "";
    }

    public final String getDefaultCountLabel(String str, String str2) {
        MovieCounts movieCounts = this.movieCountDefault;
        return movieCounts != null ? movieCounts.count == 1 ? this.movieCountDefault.count + " " + str : this.movieCountDefault.count + " " + str2 : "";
    }

    public final String getTrashCountLabel(String str, String str2) {
        MovieCounts movieCounts = this.movieCountTrash;
        return movieCounts != null ? movieCounts.count == 1 ? this.movieCountTrash.count + " " + str : this.movieCountTrash.count + " " + str2 : "";
    }

    @Override
    public final int getLoadingViewId() {
        return R.id.textViewMovieEmpty;
    }

    @Override
    public final boolean isPreloadEnabled() {
        return false;
    }

    public MoviePagerAdapter(MainActivity mainActivity, MovieFragment movieFragment) {
        // The listener is registered before the initial location list is read, so a
        // LOCATIONS_DATA_AVAILABLE event arriving later replaces this snapshot. reset then derives
        // the page count from it.
        super(mainActivity, movieFragment, currentTab);
        this.fragment = movieFragment;
        AppController.getInstance(mainActivity).addListener(this);
        this.locations = AppController.getInstance(mainActivity).getLocations(null, true, false);
        reset();
    }

    @Override
    public final void setCurrentItem(int i, boolean z) {
        // Closes any virtual folder open on the page being left, before switching, so that page
        // does not stay inside a folder.
        if (getCurrentPageFragment() instanceof MovieAdapter && ((MovieAdapter) getCurrentPageFragment()).folder != null) {
            ((MovieAdapter) getCurrentPageFragment()).closeVirtualFolder();
        }
        super.setCurrentItem(i, z);
        // If the newly selected page has no rows yet, setRowPosition(i) is called on it with its
        // own index.
        if (getCurrentPageFragment() != null && getCurrentPageFragment().getCount() == 0) {
            getCurrentPageFragment().setRowPosition(i);
        }
    }

    @Override
    public final void setRefreshing(boolean z) {
        // Ignores its boolean and queues a folder scan for the tab shown. Tab 0 scans the trash
        // directory. Tab 1 passes a null path with the flag true. Tab 2 scans the default movie
        // directory. Tab 4 scans paths[2].
        int i = currentTab;
        if (i == 0) {
            TaskManager.getInstance(this.activity).addTask(new FolderUpdateTask(4, "Movie Update Trash", AppController.getInstance(DreamFragment.mainActivity).getTrashDirectory(), false));
        } else if (i == 1) {
            TaskManager.getInstance(this.activity).addTask(new FolderUpdateTask(4, "Movie Update All", null, true));
        } else if (i == 2) {
            String movieDirectory = AppController.getInstance(DreamFragment.mainActivity).getMovieDirectory(true);
            TaskManager.getInstance(this.activity).addTask(new FolderUpdateTask(4, "Movie Update " + movieDirectory, movieDirectory, false));
        } else {
            // Reads a fresh location list rather than this.locations. If the tab is past the end,
            // no folder task is queued, but the EventMessage below still is.
            LocationList locations = AppController.getInstance(DreamFragment.mainActivity).getLocations(null, true, false);
            if (locations.paths.size() > currentTab - 2) {
                String str = locations.paths.get(currentTab - 2);
                TaskManager.getInstance(this.activity).addTask(new FolderUpdateTask(4, "Movie Update " + str, str, false));
            }
        }
        TaskManager.getInstance(this.activity).addTask(new EventMessage(4, true, true, false));
    }

    @Override
    public final void setPosition(int i) {
        // Updates both the instance index used by the base pager and the static tab shared with
        // every other reader.
        this.currentIndex = i;
        currentTab = i;
    }

    @Override
    public final int getCurrentPage() {
        return currentTab;
    }

    @Override
    public final void refreshPages(Integer num) {
        // After the base refresh, drops the matching cached adapter so the next bind rebuilds it
        // instead of reusing stale data.
        super.refreshPages(num);
        if (num != null) {
            adapterCache.remove(num);
        } else {
            adapterCache.clear();
        }
    }

    @Override
    public final CharSequence getPageTitle(int i) {
        String location;
        String str = "";
        try {
            // Only the current page gets a suffix, and only when its MovieAdapter holds a
            // non-empty location, which MOVIE_FILTER_TAG sets. For example, location "news" gives
            // " (news)".
            if (i == currentTab && getCurrentPageFragment() != null && (getCurrentPageFragment() instanceof MovieAdapter) && (location = ((MovieAdapter) getCurrentPageFragment()).location) != null && location.length() > 0) {
                str = " (" + location + ")";
            }
            if (i == 0) {
                return this.activity.getString(R.string.trash) + str;
            } else if (i == 1) {
                return this.activity.getString(R.string.all) + str;
            } else {
                LocationList locationList = this.locations;
                // Location pages need a path at index i - 2. Otherwise the method falls through
                // and returns "".
                if (locationList != null && locationList.paths.size() > i - 2) {
                    String title;
                    // The check_shortpath preference defaults to true. When it is false, the title
                    // keeps everything after the first slash of the remainder: "a/b/" loses its
                    // trailing slash to become "a/b", and then becomes "b".
                    if (!Preferences.init(this.activity).getBoolean2("check_shortpath", true)) {
                        String movieDirectory = AppController.getInstance(this.activity).getMovieDirectory(false);
                        title = LocationList.stripPrefix(this.locations.paths.get(i - 2), movieDirectory, "");
                        if (title.endsWith("/")) {
                            title = title.substring(0, title.length() - 1);
                        }
                        if (title.contains("/")) {
                            title = title.substring(title.indexOf("/") + 1);
                        }
                    } else {
                        // In short-path mode the path is normalized and stripped of the movie
                        // directory, and only the last segment is kept, so "a/b/c" becomes "c".
                        String moviePath = this.locations.paths.get(i - 2);
                        String normalize = LocationList.normalize(moviePath, false);
                        title = LocationList.stripPrefix(normalize, AppController.getInstance(this.activity).getMovieDirectory(false), "");
                        if (title.contains("/")) {
                            title = title.substring(title.lastIndexOf("/") + 1);
                        }
                    }
                    // A blank remainder falls back to the localized default-location label, still
                    // with any filter suffix.
                    if (title == null || title.trim().length() == 0) {
                        return this.activity.getString(R.string.location_default) + str;
                    }
                    return title + str;
                }
            }
        } catch (Exception unused) {
        }
        // Reached for an index past the last location, or when any exception was swallowed above.
        return "";
    }

    @Override
    public final void propertyChange(PropertyChangeEvent propertyChangeEvent) {
        DreamFragment dreamFragment = this.fragment;
        // Events are handled only while the owning fragment is current. Anything sent while it is
        // hidden, including count updates, is dropped.
        if (dreamFragment != null && dreamFragment.isCurrentFragment()) {
            final boolean equals = "MOVIE_DATA_AVAILABLE".equals(propertyChangeEvent.getPropertyName());
            if (equals) {
                // Runs on the UI thread and calls saveLocations with REFRESH_FINISHED. It then
                // re-positions the current page and its loaded neighbours at currentTab - 1 and
                // currentTab + 1. The neighbour below is skipped on tab 0, and the one above is
                // skipped past count.
                this.activity.runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                        AppController.getInstance(MoviePagerAdapter.this.activity).saveLocations(EpgFragment.class.toString(), "REFRESH_FINISHED");
                        if (MoviePagerAdapter.this.getCurrentPageFragment() != null) {
                            int i = MoviePagerAdapter.currentTab;
                            if (i - 1 >= 0) {
                                BaseEPGPagerAdapter bTPagerAdapter = MoviePagerAdapter.this;
                                int i2 = MoviePagerAdapter.currentTab;
                                if (bTPagerAdapter.getPage(i2 - 1) != null) {
                                    BaseEPGPagerAdapter bTPagerAdapter2 = MoviePagerAdapter.this;
                                    int i3 = MoviePagerAdapter.currentTab;
                                    bTPagerAdapter2.getPage(i3 - 1).setRowPosition(MoviePagerAdapter.currentTab - 1);
                                }
                            }
                            MoviePagerAdapter.this.getCurrentPageFragment().setRowPosition(MoviePagerAdapter.currentTab);
                            int i4 = MoviePagerAdapter.currentTab;
                            BaseEPGPagerAdapter bTPagerAdapter3 = MoviePagerAdapter.this;
                            if (i4 + 1 < bTPagerAdapter3.count) {
                                if (bTPagerAdapter3.getPage(MoviePagerAdapter.currentTab + 1) != null) {
                                    BaseEPGPagerAdapter bTPagerAdapter4 = MoviePagerAdapter.this;
                                    int i5 = MoviePagerAdapter.currentTab;
                                    bTPagerAdapter4.getPage(i5 + 1).setRowPosition(MoviePagerAdapter.currentTab + 1);
                                }
                            }
                        }
                    }
                });
            } else if ("MOVIES_COUNT_ALL".equals(propertyChangeEvent.getPropertyName())) {
                // The all, default and trash counts are each stored in their own field, and each
                // update is followed by the same MOVIES_COUNT_REFRESHED call.
                this.movieCountAll = (MovieCounts) propertyChangeEvent.getNewValue();
                AppController.getInstance(this.activity).saveLocations(null, "MOVIES_COUNT_REFRESHED");
            } else if ("CLEAR_LIST_CACHE".equals(propertyChangeEvent.getPropertyName())) {
                // Only values starting with "Movies" are handled. The page index is the text after
                // the first underscore, so "Movies_3" refreshes page 3 only.
                if (propertyChangeEvent.getNewValue() != null && ((String) propertyChangeEvent.getNewValue()).startsWith("Movies")) {
                    refreshPages(Integer.valueOf(Integer.parseInt(((String) propertyChangeEvent.getNewValue()).substring(((String) propertyChangeEvent.getNewValue()).indexOf("_") + 1))));
                }
            } else if ("MOVIES_COUNT_DEFAULT".equals(propertyChangeEvent.getPropertyName())) {
                this.movieCountDefault = (MovieCounts) propertyChangeEvent.getNewValue();
                AppController.getInstance(this.activity).saveLocations(null, "MOVIES_COUNT_REFRESHED");
            } else if ("MOVIES_COUNT_TRASH".equals(propertyChangeEvent.getPropertyName())) {
                this.movieCountTrash = (MovieCounts) propertyChangeEvent.getNewValue();
                AppController.getInstance(this.activity).saveLocations(null, "MOVIES_COUNT_REFRESHED");
            } else if ("MOVIES_COUNT_OTHER".equals(propertyChangeEvent.getPropertyName())) {
                // Stored under the count's own locationIndex, which is the key the label getters
                // expect as page index minus 2.
                this.otherMovieCounts.put(((MovieCounts) propertyChangeEvent.getNewValue()).locationIndex, (MovieCounts) propertyChangeEvent.getNewValue());
                AppController.getInstance(this.activity).saveLocations(null, "MOVIES_COUNT_REFRESHED");
            } else if ("LOCATIONS_DATA_AVAILABLE".equals(propertyChangeEvent.getPropertyName())) {
                // The new list is stored on the event thread. Recounting and notifying the pager
                // are posted to the UI thread.
                this.locations = (LocationList) propertyChangeEvent.getNewValue();
                this.activity.runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                        MoviePagerAdapter.this.reset();
                        MoviePagerAdapter.this.notifyDataSetChanged();
                    }
                });
            } else if ("MOVIE_FILTER_TAG".equals(propertyChangeEvent.getPropertyName())) {
                String str = (String) propertyChangeEvent.getNewValue();
                if (getCurrentPageFragment() != null && (getCurrentPageFragment() instanceof MovieAdapter)) {
                    String location = ((MovieAdapter) getCurrentPageFragment()).location;
                    // z ends up true when exactly one of the current location and the new tag is
                    // null, or when both are set and differ. An unchanged tag, or both null,
                    // leaves the page alone.
                    boolean z = true;
                    if (location != null || str == null) {
                        if (location == null || str != null) {
                            z = false;
                        }
                    }
                    if (!z) {
                        if (location == null || str == null) {
                            z = false;
                        } else {
                            z = !location.equals(str);
                        }
                    }
                    if (z) {
                        ((MovieAdapter) getCurrentPageFragment()).location = str;
                        // Applies the new filter tag and re-positions the current page at its own
                        // index.
                        getCurrentPageFragment().setRowPosition(currentTab);
                    }
                }
            } else if ("MOVIE_DELETED".equals(propertyChangeEvent.getPropertyName())) {
                if (getCurrentPageFragment() != null) {
                    getCurrentPageFragment().setRowPosition(currentTab);
                    // A deletion is also re-positioned on page 1, the all-movies list, so the
                    // movie disappears there too.
                    if (getPage(1) != null) {
                        getPage(1).setRowPosition(1);
                    }
                }
            } else if ("MOVIE_LOCATION_CURSOR_REFRESH".equals(propertyChangeEvent.getPropertyName())) {
                if (getCurrentPageFragment() != null) {
                    getCurrentPageFragment().setRowPosition(currentTab);
                }
            } else if ("VIEWSETTINGS_CHANGED".equals(propertyChangeEvent.getPropertyName())) {
                // Clears every cached adapter. It then detaches the adapters from the current view
                // and from the views whose ids are currentTab - 1 and currentTab + 1, before
                // forcing a reload of the current page.
                refreshPages(null);
                View view = this.pager;
                if (view != null) {
                    if (view.findViewById(currentTab - 1) != null) {
                        ((RecyclerView) this.pager.findViewById(currentTab - 1)).setAdapter(null);
                    }
                    if (findCurrentView() != null) {
                        ((RecyclerView) findCurrentView()).setAdapter(null);
                    }
                    if (this.pager.findViewById(currentTab + 1) != null) {
                        ((RecyclerView) this.pager.findViewById(currentTab + 1)).setAdapter(null);
                    }
                    loadCurrent(true, true);
                }
            } else if ("PROFILE_CHANGED_RECEIVERSWITCH".equals(propertyChangeEvent.getPropertyName())) {
                // Clears the cache at once, but posts the reload to the UI thread.
                refreshPages(null);
                this.activity.runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                        MoviePagerAdapter.this.loadCurrent(true, true);
                    }
                });
            }
        }
    }

    @Override
    public final void reset() {
        int i;
        LocationList locationList = this.locations;
        // Trash and "all" come first, then one page per location
        if (locationList != null) {
            // For example, 4 location paths give 6 pages.
            i = locationList.paths.size() + 2;
        } else {
            // Without any location list, a single location page is still offered after trash and
            // all.
            i = 3;
        }
        // Notifies the pager only when the count actually changes, so repeated resets with the
        // same list cost nothing.
        if (i != this.count) {
            this.count = i;
            notifyDataSetChanged();
        }
    }

    @Override
    public final void bindPage(View view, boolean z, int i, boolean z2) {
        int i2;
        int i3 = R.layout.listitem_movie_search;
        // Page 1, all movies, uses the search row layout, while every other page uses the plain
        // movie row.
        if (i == 1) {
            i2 = i3;
        } else {
            i2 = R.layout.listitem_movie;
        }
        RecyclerView recyclerView = (RecyclerView) view;
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        // A cached adapter is reused only for a view that has none and when no rebuild is forced.
        // Its loading view is then hidden because the data is already there.
        if (adapter == null && adapterCache.containsKey(i) && !z) {
            adapter = (RecyclerView.Adapter) adapterCache.get(i);
            if (getLoadingView(i) != null) {
                getLoadingView(i).setVisibility(View.GONE);
            }
        }
        // A forced rebuild (z) or a missing adapter creates a new one and replaces any cache entry
        // for this page.
        if (adapter == null || z) {
            adapter = createMovieAdapter(recyclerView, i, i2, z2, this.activity, this.fragment, null, "Movies", false, null, this);
            adapterCache.put(i, adapter);
        } else {
            ((StatefulRecyclerView) recyclerView).onSaveInstanceState();
            BaseEpgAdapter baseEpgAdapter = (MovieAdapter) adapter;
            baseEpgAdapter.refreshAll();
            baseEpgAdapter.reloadPage(null, null, z2);
        }
        // Registers the adapter as this page with the base pager, then attaches a new layout
        // manager and the adapter to the view.
        addPage((EpgPage) adapter, i);
        recyclerView.setLayoutManager(new StatefulLayoutManager(this.activity));
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(false);
        recyclerView.setItemAnimator(null);
        setupFab(view, this.pager);
        // Binds repeat on the same view, so a divider is added only when none exists, to avoid
        // stacking lines.
        if (recyclerView.getItemDecorationCount() == 0) {
            recyclerView.addItemDecoration(new DividerItemDecoration(recyclerView.getContext(), 1));
        }
        // When the current page is inside a virtual folder, saveLocations is called with the
        // close-folder label and SHOW_BOTTOM_CHIP.
        if (getCurrentPageFragment() != null && ((MovieAdapter) getCurrentPageFragment()).folder != null && this.activity != null) {
            AppController.getInstance(this.activity).saveLocations(this.activity.getString(R.string.close_virtual_folder), "SHOW_BOTTOM_CHIP");
        }
    }

    /**
     * Left empty. Page content is filled when bindPage attaches an adapter.
     */
    @Override
    public final void loadPage(int i) {
    }
}

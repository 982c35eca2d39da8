/*
 * Pager adapter for the movie lists. Page 0 is the trash, page 1 is all movies, and each page i
 * from 2 on shows location path i-2 of the current LocationList. The constructor loads the
 * locations, sizes the pager through reset, and only then registers for AppController property
 * changes. The change handler stores movie counts and locations and calls setRowPosition on the
 * affected pages. The static selectedTab, which starts at page 2, is shared by every instance.
 * setPosition writes it, and setRefreshing, getPageTitle and the change handler read it.
 */
package app.player.movies;

import android.view.View;
import android.widget.ListView;

import app.datepicker.DreamFragment;
import app.epg.AppController;
import app.epg.list.BaseEPGPagerAdapter;
import app.epg2.EpgFragment;
import app.main.MainActivity;
import app.main.Preferences;
import app.model.LocationList;
import app.model.MovieCounts;
import app.task.EventMessage;
import app.task.FolderUpdateTask;
import app.task.TaskManager;

import de.zenrotec.dreamepg.player.R;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;

public final class MoviePagerAdapter extends BaseEPGPagerAdapter implements PropertyChangeListener {
    // Page 0 is the trash, page 1 shows all movies, every further page is one location
    public static int selectedTab = 2;
    public final MoviesFragment host;
    public MovieCounts moviesCountAll;
    public MovieCounts moviesCountDefault;
    /**
     * Counts per location, keyed by MovieCounts.locationIndex and looked up by page index minus 2.
     */
    public final HashMap moviesCountOther;
    public MovieCounts moviesCountTrash;
    public LocationList locations;

    public MoviePagerAdapter(MainActivity context, MoviesFragment host) {
        super(context, host, selectedTab);
        this.moviesCountAll = null;
        this.moviesCountDefault = null;
        this.moviesCountTrash = null;
        this.locations = null;
        this.moviesCountOther = new HashMap<>();
        this.host = host;
        // Locations must be loaded before reset, which sizes the pager from them. The listener is
        // added last, so no event arrives before the fields are set.
        this.locations = AppController.getInstance(context).getLocations(null, true, false);
        reset();
        AppController.getInstance(context).addListener(this);
    }

    /**
     * Reads the entry stored under key i-2, so page 3 uses the entry for location index 1. A
     * missing entry gives an empty string.
     */
    public final String formatSizeGb(int i) {
        if (this.moviesCountOther.get(i - 2) != null) {
            return ((MovieCounts) this.moviesCountOther.get(i - 2)).getSizeGb() + " GB";
        }
        return "";
    }

    public final String formatCountAll(String singular, String plural) {
        if (this.moviesCountAll == null) {
            return "";
        }
        // A null count gives an empty string. A count of exactly 1 takes the singular word, and
        // any other count, zero included, takes the plural.
        if (this.moviesCountAll.count == 1) {
            return this.moviesCountAll.count + " " + singular;
        }
        return this.moviesCountAll.count + " " + plural;
    }

    /**
     * Applies the same singular-or-plural rule as formatCountAll to the location entry under key
     * i-2. A missing entry gives an empty string.
     */
    public final String formatCountAt(int i, String singular, String plural) {
        if (this.moviesCountOther.get(i - 2) != null) {
            if (((MovieCounts) this.moviesCountOther.get(Integer.valueOf(i - 2))).count == 1) {
                return ((MovieCounts) this.moviesCountOther.get(i - 2)).count + " " + singular;
            }
            return ((MovieCounts) this.moviesCountOther.get(i - 2)).count + " " + plural;
        }
        return "";
    }

    public final String formatCountDefault(String singular, String plural) {
        if (this.moviesCountDefault == null) {
            return "";
        }
        if (this.moviesCountDefault.count == 1) {
            return this.moviesCountDefault.count + " " + singular;
        }
        return this.moviesCountDefault.count + " " + plural;
    }

    public final String formatCountTrash(String singular, String plural) {
        if (this.moviesCountTrash == null) {
            return "";
        }
        if (this.moviesCountTrash.count == 1) {
            return this.moviesCountTrash.count + " " + singular;
        }
        return this.moviesCountTrash.count + " " + plural;
    }

    /**
     * Queues a folder rescan for the page in selectedTab and then, in every case, an event
     * message; force is never read.
     */
    @Override
    public final void setRefreshing(boolean force) {
        String directory;
        if (selectedTab == 0) {
            this.host.getClass();
            // The trash and default directories come from the AppController of the static
            // DreamFragment.mainActivity, not from this adapter's activity.
            directory = AppController.getInstance(DreamFragment.mainActivity).getTrashDirectory();
            TaskManager.getInstance(this.activity).addTask(new FolderUpdateTask(4, "Movie Update Trash", directory, false));
        } else if (selectedTab == 1) {
            // Page 1 passes no directory and sets the final flag, unlike every other page.
            TaskManager.getInstance(this.activity).addTask(new FolderUpdateTask(4, "Movie Update All", null, true));
        } else if (selectedTab == 2) {
            this.host.getClass();
            directory = AppController.getInstance(DreamFragment.mainActivity).getMovieDirectory(true);
            TaskManager.getInstance(this.activity).addTask(new FolderUpdateTask(4, "Movie Update " + directory, directory, false));
        } else {
            this.host.getClass();
            LocationList locations = AppController.getInstance(DreamFragment.mainActivity).getLocations(null, true, false);
            // Guards the path index. With selectedTab 4 and three paths, the path at index 2 is
            // queued. With two paths no folder task is queued, but the event message below still
            // is.
            if (locations != null && locations.paths != null && locations.paths.size() > selectedTab - 2) {
                String path = locations.paths.get(selectedTab - 2);
                TaskManager.getInstance(this.activity).addTask(new FolderUpdateTask(4, "Movie Update " + path, path, false));
            }
        }
        TaskManager.getInstance(this.activity).addTask(new EventMessage(4, true, true, false));
    }

    @Override
    public final CharSequence getPageTitle(int i) {
        try {
            String filter;
            String suffix;
            // The filter suffix applies only to the selected page, and only when its fragment,
            // cast to MovieListViewAdapter, has a non-empty filter.
            if (i == selectedTab && getCurrentPageFragment() != null && (filter = ((MovieListViewAdapter) getCurrentPageFragment()).filter) != null && filter.length() > 0) {
                suffix = " (" + filter + ")";
            } else {
                suffix = "";
            }
            if (i == 0) {
                return this.activity.getString(R.string.trash) + suffix;
            }
            if (i == 1) {
                return this.activity.getString(R.string.all) + suffix;
            }
            // A location page needs a path at index i-2. If there is none, or if the lookup
            // throws, the title is an empty string.
            if (this.locations != null && this.locations.paths.size() > i - 2) {
                String string;
                // Short-path mode, on by default, removes the movie directory from the normalised
                // path and keeps the part after the last slash, so "a/b/c" becomes "c".
                if (Preferences.init(this.activity).getBoolean2("check_shortpath", true)) {
                    string = LocationList.replace(LocationList.normalizePath(this.locations.paths.get(i - 2), false), AppController.getInstance(this.activity).getMovieDirectory(false), "");
                    if (string.contains("/")) {
                        string = string.substring(string.lastIndexOf("/") + 1);
                    }
                } else {
                    // The long form strips the movie directory prefix and a trailing slash, then
                    // drops everything up to the first slash, so "a/b/c" becomes "b/c".
                    String movieDirectory = AppController.getInstance(this.activity).getMovieDirectory(false);
                    string = this.locations.paths.get(i - 2);
                    string = LocationList.stripPrefix(string, movieDirectory, "");
                    if (string.endsWith("/")) {
                        string = string.substring(0, string.length() - 1);
                    }
                    if (string.contains("/")) {
                        string = string.substring(string.indexOf("/") + 1);
                    }
                }
                // A path that reduces to blank gets the default-location label instead.
                if (string == null || string.trim().length() == 0) {
                    string = this.activity.getString(R.string.location_default);
                }
                return string + suffix;
            }
        } catch (Exception e) {
            AppController.logException("Exception", e);
        }
        return "";
    }

    @Override
    public final void propertyChange(PropertyChangeEvent propertyChangeEvent) {
        if ("MOVIE_DATA_AVAILABLE".equals(propertyChangeEvent.getPropertyName())) {
            // Posted to the UI thread. It first calls saveLocations with the REFRESH_FINISHED tag,
            // then calls setRowPosition on the current page and on each neighbour that exists.
            this.activity.runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    AppController.getInstance(MoviePagerAdapter.this.activity).saveLocations(EpgFragment.class.toString(), "REFRESH_FINISHED");
                    if (MoviePagerAdapter.this.getCurrentPageFragment() != null) {
                        // Refresh the current page and its direct neighbours
                        if (MoviePagerAdapter.selectedTab - 1 >= 0) {
                            MoviePagerAdapter moviePagerAdapter = MoviePagerAdapter.this;
                            moviePagerAdapter.getClass();
                            if (moviePagerAdapter.getPage(MoviePagerAdapter.selectedTab - 1) != null) {
                                moviePagerAdapter = MoviePagerAdapter.this;
                                moviePagerAdapter.getClass();
                                moviePagerAdapter.getPage(MoviePagerAdapter.selectedTab - 1).setRowPosition(MoviePagerAdapter.selectedTab - 1);
                            }
                        }
                        MoviePagerAdapter.this.getCurrentPageFragment().setRowPosition(MoviePagerAdapter.selectedTab);
                        // The bounds keep neighbours within 0..count-1; with selectedTab 0, only
                        // pages 0 and 1 are touched.
                        if (MoviePagerAdapter.selectedTab + 1 < MoviePagerAdapter.this.count) {
                            MoviePagerAdapter moviePagerAdapter2 = MoviePagerAdapter.this;
                            moviePagerAdapter2.getClass();
                            if (moviePagerAdapter2.getPage(MoviePagerAdapter.selectedTab + 1) != null) {
                                moviePagerAdapter2 = MoviePagerAdapter.this;
                                moviePagerAdapter2.getClass();
                                moviePagerAdapter2.getPage(MoviePagerAdapter.selectedTab + 1).setRowPosition(MoviePagerAdapter.selectedTab + 1);
                            }
                        }
                    }
                }
            });
        } else if ("MOVIES_COUNT_ALL".equals(propertyChangeEvent.getPropertyName())) {
            // Each count event stores its new value on the caller's thread and then calls
            // saveLocations with the MOVIES_COUNT_REFRESHED tag; the other count branches do the
            // same.
            this.moviesCountAll = (MovieCounts) propertyChangeEvent.getNewValue();
            AppController.getInstance(this.activity).saveLocations(null, "MOVIES_COUNT_REFRESHED");
        } else if ("MOVIES_COUNT_DEFAULT".equals(propertyChangeEvent.getPropertyName())) {
            this.moviesCountDefault = (MovieCounts) propertyChangeEvent.getNewValue();
            AppController.getInstance(this.activity).saveLocations(null, "MOVIES_COUNT_REFRESHED");
        } else if ("MOVIES_COUNT_TRASH".equals(propertyChangeEvent.getPropertyName())) {
            this.moviesCountTrash = (MovieCounts) propertyChangeEvent.getNewValue();
            AppController.getInstance(this.activity).saveLocations(null, "MOVIES_COUNT_REFRESHED");
        } else if ("MOVIES_COUNT_OTHER".equals(propertyChangeEvent.getPropertyName())) {
            // Entries are keyed by the counts' own locationIndex, which the format methods expect
            // to equal page index minus 2. A later event for the same index replaces the earlier
            // entry.
            this.moviesCountOther.put(((MovieCounts) propertyChangeEvent.getNewValue()).locationIndex, (MovieCounts) propertyChangeEvent.getNewValue());
            AppController.getInstance(this.activity).saveLocations(null, "MOVIES_COUNT_REFRESHED");
        } else if ("LOCATIONS_DATA_AVAILABLE".equals(propertyChangeEvent.getPropertyName())) {
            // The list is swapped at once, but resizing runs on the UI thread.
            // notifyDataSetChanged is called again there because reset notifies only when the page
            // count changes, while titles can change without it.
            this.locations = (LocationList) propertyChangeEvent.getNewValue();
            this.activity.runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    MoviePagerAdapter.this.reset();
                    MoviePagerAdapter.this.notifyDataSetChanged();
                }
            });
        } else {
            String newValue;
            if ("MOVIE_FILTER_TAG".equals(propertyChangeEvent.getPropertyName())) {
                boolean changed;
                newValue = (String) propertyChangeEvent.getNewValue();
                if (getCurrentPageFragment() != null && (getCurrentPageFragment() instanceof MovieListViewAdapter)) {
                    String currentFilter = ((MovieListViewAdapter) getCurrentPageFragment()).filter;
                    // Counts as changed when exactly one side is null or when both differ. "abc"
                    // to "abc", or null to null, leaves the page alone; null to "" triggers
                    // setRowPosition.
                    boolean nullMismatch = (currentFilter == null && newValue != null) || (currentFilter != null && newValue == null);
                    changed = nullMismatch || !(currentFilter == null || newValue == null || currentFilter.equals(newValue));
                    if (changed) {
                        ((MovieListViewAdapter) getCurrentPageFragment()).filter = newValue;
                        getCurrentPageFragment().setRowPosition(selectedTab);
                    }
                }
            } else if ("MOVIE_DELETED".equals(propertyChangeEvent.getPropertyName())) {
                // A deletion calls setRowPosition on the current page, and also on page 1, the
                // all-movies list, when that page exists.
                if (getCurrentPageFragment() != null) {
                    getCurrentPageFragment().setRowPosition(selectedTab);
                    if (getPage(1) != null) {
                        getPage(1).setRowPosition(1);
                    }
                }
            } else if ("MOVIE_LOCATION_CURSOR_REFRESH".equals(propertyChangeEvent.getPropertyName())) {
                if (getCurrentPageFragment() != null) {
                    getCurrentPageFragment().setRowPosition(selectedTab);
                }
            } else if ("VIEWSETTINGS_CHANGED".equals(propertyChangeEvent.getPropertyName()) && isFragmentClass(MoviesFragment.class.getName())) {
                loadCurrent(true, true);
            }
        }
    }

    @Override
    public final void reset() {
        // Trash, all movies and one page per location; three pages while no locations are known
        int size = 3;
        if (!(this.locations == null || this.locations.paths == null)) {
            size = this.locations.paths.size() + 2;
        }
        // For example, four paths give six pages. Listeners are notified only when that number
        // differs from the current count.
        if (size != this.count) {
            this.count = size;
            notifyDataSetChanged();
        }
    }

    @Override
    public final void bindPage(View view, boolean firstFlag, int i, boolean secondFlag) {
        // Page 1 uses the search list-item layout and every other page uses the plain movie
        // layout. The adapter is registered with addPage before the list view receives it.
        MovieListViewAdapter movieListViewAdapter = new MovieListViewAdapter(this.activity, i == 1 ? R.layout.listitem_movie_search_player : R.layout.listitem_movie_player, new String[0], new int[0], this.activity, this.host, (ListView) view, getLoadingView(i));
        addPage(movieListViewAdapter, i);
        ListView listView = (ListView) view;
        listView.setAdapter(movieListViewAdapter);
        // Replaces any earlier scroll listener with one that ignores scrolling.
        listView.setOnScrollListener(new NoopScrollListener());
        setupFab(view, this.pager);
    }

    @Override
    public final int getCurrentPage() {
        return selectedTab;
    }

    /**
     * Writes both the inherited currentIndex and the static selectedTab, so later refreshes,
     * titles and neighbour updates follow this page.
     */
    @Override
    public final void setPosition(int i) {
        this.currentIndex = i;
        selectedTab = i;
    }

    /**
     * Does nothing; bindPage creates each page's list adapter.
     */
    @Override
    public final void loadPage(int i) {
    }

    @Override
    public final int getLoadingViewId() {
        return R.id.textViewMovieEmpty;
    }

    @Override
    public final int getPageViewId() {
        return R.id.ListViewMovies;
    }

    @Override
    public final boolean isPreloadEnabled() {
        return false;
    }

    @Override
    public final int getLayoutId() {
        return R.layout.fragment_player_movie_view;
    }
}

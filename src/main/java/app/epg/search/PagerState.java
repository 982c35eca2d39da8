package app.epg.search;

import android.view.View;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import app.datepicker.DreamFragment;
import app.epg.AppController;
import app.epg.list.BaseEpgAdapter;
import app.epg.list.SimpleEPGPagerAdapter;
import app.epg2.EventDiffCallback;
import app.main.MainActivity;
import app.model.MovieCounts;
import app.movie.MoviePagerAdapter;
import de.zenrotec.dreamepg.player.R;
import de.zenrotec.dreamepg.ui.StatefulLayoutManager;

/**
 * Pages of a search for one text: 0 the EPG events whose title holds it, 1 the services whose name
 * holds it, 2 the recordings (the page index is the movie list's mode 2, a search). Each tab shows
 * the number of hits once its list has loaded.
 */
public class PagerState extends SimpleEPGPagerAdapter implements PropertyChangeListener {
    /** Page a new search opens on. */
    public static int selectedMode = 0;
    /** Page shown last; -1 lets the next pager open on selectedMode. */
    public static int lastPosition = -1;

    public final DreamFragment fragment;
    public String query;
    public int eventCount = -1;
    public int serviceCount = -1;
    public int movieCount = -1;

    public PagerState(MainActivity activity, DreamFragment fragment, String query) {
        super(activity, fragment, lastPosition >= 0 ? lastPosition : selectedMode);
        this.fragment = fragment;
        this.query = query != null ? query : "";
        reset();
        AppController.getInstance(activity).addListener(this);
    }

    @Override
    public void reset() {
        if (count != 3) {
            count = 3;
            notifyDataSetChanged();
        }
    }

    public int getDefaultPageIndex() {
        return selectedMode;
    }

    private static String withCount(String label, int hits) {
        return hits >= 0 ? label + " (" + hits + ")" : label;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (position == 0) {
            return withCount(activity.getString(R.string.search_events), eventCount);
        }
        if (position == 1) {
            return withCount(activity.getString(R.string.search_services), serviceCount);
        }
        return withCount(activity.getString(R.string.movies), movieCount);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_search_view;
    }

    @Override
    public int getPageViewId() {
        return R.id.ListViewSearch;
    }

    @Override
    public int getLoadingViewId() {
        return R.id.textViewSearchEmpty;
    }

    @Override
    public void bindPage(View pageView, boolean forceReload, int index, boolean onlyIfEmpty) {
        RecyclerView recyclerView = (RecyclerView) pageView;
        BaseEpgAdapter<?> adapter = recyclerView.getAdapter() instanceof BaseEpgAdapter ? (BaseEpgAdapter<?>) recyclerView.getAdapter() : null;
        if (adapter != null) {
            if (onlyIfEmpty && !forceReload) {
                return;
            }
            adapter.setFilter(query);
            adapter.refreshAll();
            adapter.clearCache(index);
            adapter.reloadPage(null, null, forceReload);
        } else {
            if (index == 0) {
                adapter = new EventSearchAdapter(activity, activity, fragment, recyclerView, query, null, true, true, false, false,
                        "SearchEvents", new EventDiffCallback(), this, index);
            } else if (index == 1) {
                adapter = new ServiceSearchAdapter(activity, activity, fragment, recyclerView, query, false, "SearchServices",
                        new EventDiffCallback(), this, index);
            } else {
                adapter = MoviePagerAdapter.createMovieAdapter(recyclerView, index, R.layout.listitem_movie_search, false, activity,
                        fragment, query, "SearchMovies", true, null, this);
            }
            recyclerView.setLayoutManager(new StatefulLayoutManager(activity));
            recyclerView.setAdapter(adapter);
            recyclerView.setItemAnimator(null);
            if (recyclerView.getItemDecorationCount() == 0) {
                recyclerView.addItemDecoration(new DividerItemDecoration(recyclerView.getContext(), DividerItemDecoration.VERTICAL));
            }
        }
        addPage(adapter, index);
        setupFab(recyclerView, pager);
    }

    /** The pages are bound with the query as they are shown; a shown page keeps its rows. */
    @Override
    public void loadPage(int index) {
        selectedMode = index;
        // A neighbour is not bound while the pager preloads it: it is bound as it is shown.
        if (getPage(index) == null) {
            loadCurrent(false, false);
        }
    }

    @Override
    public void setPosition(int position) {
        currentIndex = position;
        lastPosition = position;
    }

    /** Hit counts of the three lists: the tab titles follow them. */
    @Override
    public void propertyChange(PropertyChangeEvent event) {
        String name = event.getPropertyName();
        Object value = event.getNewValue();
        if ("EPG_SEARCH_COUNT".equals(name) && value instanceof Integer) {
            eventCount = (Integer) value;
        } else if ("SERVICES_SEARCH_COUNT".equals(name) && value instanceof Integer) {
            serviceCount = (Integer) value;
        } else if ("MOVIE_SEARCH_COUNT".equals(name) && value instanceof MovieCounts) {
            movieCount = ((MovieCounts) value).count;
        } else {
            return;
        }
        fragment.invalidateIndicator();
    }
}

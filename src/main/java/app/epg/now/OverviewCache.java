/*
 * Lists the overview pages and fills each one with an EpgNowAdapter list. The constructor
 * registers the pager with AppController as a property listener. propertyChange then either
 * redraws the pages, drops one cached adapter, or rebuilds every page, and it does so only while
 * the fragment is current. bindPage takes the adapter already on the RecyclerView first, then the
 * static adapterCache entry for that index, and otherwise builds a new one. Because
 * currentPosition and adapterCache are static, every instance of this pager shares them.
 */
package app.epg.now;

import android.view.View;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.List;

import app.epg.AppController;
import app.epg.list.SimpleEPGPagerAdapter;
import app.epg2.EventDiffCallback;
import app.main.MainActivity;
import app.model.DatedMessage;
import de.zenrotec.dreamepg.player.R;
import de.zenrotec.dreamepg.ui.StatefulLayoutManager;

/**
 * Pages of the EPG overview, one per entry of AppController.buildOverviewList: soon, prime time,
 * now, then the coming hours and prime times. Each page is an EpgNowAdapter list of the active
 * bouquet whose list id is the page index. Adapters are kept per page while the bouquet stays.
 */
public final class OverviewCache extends SimpleEPGPagerAdapter implements PropertyChangeListener {
    /** Page shown last; a new overview opens on it. */
    public static int currentPosition = 0;
    /**
     * Keyed by page index and shared by all instances; reload(true) and reloadData clear it, and
     * CLEAR_LIST_CACHE removes a single entry.
     */
    public static final HashMap<Integer, EpgNowAdapter> adapterCache = new HashMap<>();

    public final EpgNowFragment fragment;

    public OverviewCache(MainActivity activity, EpgNowFragment fragment) {
        // Passing currentPosition to super opens the pager on the page shown last.
        super(activity, fragment, currentPosition);
        this.fragment = fragment;
        // Sets the page count from the current entries before the first bind.
        reset();
        AppController.getInstance(activity).addListener(this);
    }

    public final List<DatedMessage> getEntries() {
        // The list is built again on every call, so reset and each getPageTitle call rebuild it.
        return AppController.getInstance(activity).buildOverviewList(true);
    }

    @Override
    public final void reset() {
        int size = getEntries().size();
        // Only a change in the number of entries calls notifyDataSetChanged; a list of the same
        // length keeps the current page count.
        if (size != count) {
            count = size;
            notifyDataSetChanged();
        }
    }

    @Override
    public final CharSequence getPageTitle(int position) {
        List<DatedMessage> entries = getEntries();
        // An index outside the list gives an empty title; for example, position 5 with 4 entries
        // returns "".
        return position >= 0 && position < entries.size() ? entries.get(position).message : "";
    }

    @Override
    public final int getLayoutId() {
        return R.layout.fragment_epg_now_view;
    }

    @Override
    public final int getPageViewId() {
        return R.id.ListViewEPGNow;
    }

    @Override
    public final int getLoadingViewId() {
        return R.id.textViewEPGNowLoading;
    }

    @Override
    public final void bindPage(View pageView, boolean forceReload, int index, boolean onlyIfEmpty) {
        RecyclerView recyclerView = (RecyclerView) pageView;
        // An adapter already attached to this view is reused unless a reload is forced.
        EpgNowAdapter adapter = recyclerView.getAdapter() instanceof EpgNowAdapter ? (EpgNowAdapter) recyclerView.getAdapter() : null;
        // The cache is consulted only when the view has no adapter and no reload is forced; the
        // loading text is then hidden at once.
        if (adapter == null && !forceReload && adapterCache.containsKey(index)) {
            adapter = adapterCache.get(index);
            if (getLoadingView(index) != null) {
                getLoadingView(index).setVisibility(View.GONE);
            }
        }
        // A new adapter replaces any cached one for this index, so a forced bind never reuses old
        // rows.
        if (adapter == null || forceReload) {
            adapter = new EpgNowAdapter(activity, fragment, recyclerView, fragment.getBouquet(), new EventDiffCallback(), false, this, index);
            adapterCache.put(index, adapter);
        } else if (!onlyIfEmpty) {
            adapter.setRowPosition(index);
        }
        addPage(adapter, index);
        // The layout manager and adapter are set only when the adapter changes, so binding the
        // same adapter again keeps its layout manager.
        if (recyclerView.getAdapter() != adapter) {
            recyclerView.setLayoutManager(new StatefulLayoutManager(activity));
            recyclerView.setAdapter(adapter);
            recyclerView.setItemAnimator(null);
        }
        // The divider is added once, because each bind adding one would stack dividers.
        if (recyclerView.getItemDecorationCount() == 0) {
            recyclerView.addItemDecoration(new DividerItemDecoration(recyclerView.getContext(), DividerItemDecoration.VERTICAL));
        }
        setupFab(recyclerView, pager);
    }

    /** A page becomes current: its list is read again for the present time. */
    @Override
    public final void loadPage(int index) {
        // A page that has not been bound yet has no adapter, so nothing is loaded.
        if (getPage(index) != null) {
            getPage(index).setRowPosition(index);
        }
    }

    @Override
    public final void setPosition(int position) {
        // currentPosition is static, so the next OverviewCache opens on this page.
        currentIndex = position;
        currentPosition = position;
    }

    /** Reads the overview entries again and reloads the shown page (force: new lists). */
    public final void reload(boolean force) {
        reset();
        if (force) {
            // Clearing after reset makes bindPage build every page anew instead of taking cached
            // adapters.
            adapterCache.clear();
        }
        loadCurrent(force, false);
    }

    /** Another bouquet: every page is built again for it. */
    public final void reloadData(boolean forceReload, boolean adjacentPages) {
        // The cache is cleared and the pages released before the count is read again, so no page
        // keeps an adapter for the old bouquet.
        adapterCache.clear();
        releaseAll();
        reset();
        loadCurrent(forceReload, adjacentPages);
    }

    @Override
    public final void propertyChange(PropertyChangeEvent event) {
        String name = event.getPropertyName();
        // Events are ignored while the fragment is not the current one, so hidden pages do no
        // work.
        if (fragment == null || !fragment.isCurrentFragment()) {
            return;
        }
        if ("TIMER_DATA_AVAILABLE".equals(name) || "TIMER_REMOVED".equals(name) || "TIMER_STATE_CHANGED".equals(name)
                || "TIMER_CONTENT_CHANGED".equals(name) || "EVENTLIST_NOW_NEXT".equals(name) || "DATA_UPDATE_FINISHED".equals(name)) {
            // updatePages works on views, so it is posted to the UI thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updatePages(true);
                }
            });
        } else if ("CLEAR_LIST_CACHE".equals(name) && event.getNewValue() instanceof String && ((String) event.getNewValue()).startsWith("EPGNow")) {
            // The page index follows the first underscore: "EPGNow_3" removes the adapter of page
            // 3.
            String key = (String) event.getNewValue();
            adapterCache.remove(Integer.valueOf(key.substring(key.indexOf("_") + 1)));
        } else if ("VIEWSETTINGS_CHANGED".equals(name) || "BOUQUET_DATA_AVAILABLE".equals(name)) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Both flags are true: the adapters are built anew and the adjacent pages are
                    // reloaded too.
                    reloadData(true, true);
                }
            });
        }
    }
}

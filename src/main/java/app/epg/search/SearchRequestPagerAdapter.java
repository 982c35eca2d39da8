/*
 * Builds the pages of the saved-searches screen from the request list held in requests. The
 * constructor reads that list and registers with AppController, whose SEARCHREQUESTS_CHANGED event
 * rereads it on the UI thread. bindPage creates a SearchList for page 0 or a SearchDetailAdapter
 * for a request page and registers it with addPage. loadPage then reloads a bound page through
 * setRowPosition. setPosition and getCurrentPage share the static page index with the base class.
 */
package app.epg.search;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;

import app.epg.AppController;
import app.epg.list.SimpleEPGPagerAdapter;
import app.main.MainActivity;
import de.zenrotec.dreamepg.player.R;

/**
 * Pages of the saved searches screen: page 0 lists the saved searches (SearchList), then one page
 * per saved search lists its matches (SearchDetailAdapter). The shown page is kept in the static
 * currentPage.
 */
public final class SearchRequestPagerAdapter extends SimpleEPGPagerAdapter implements PropertyChangeListener {
    /**
     * Static, so a newly built adapter opens on the page that was shown last.
     */
    public static int currentPage = 0;
    public final SearchRequestFragment fragment;
    /**
     * Entry i belongs to page i + 1.
     */
    public ArrayList<EpgSearchQuery> requests = new ArrayList<>();

    public SearchRequestPagerAdapter(MainActivity activity, SearchRequestFragment fragment) {
        super(activity, fragment, currentPage);
        this.fragment = fragment;
        // The list is read before the listener is registered, so the page count is set before the
        // first change event.
        reset();
        AppController.getInstance(activity).addListener(this);
    }

    /** Reads the saved searches again; the page count is one more than their number. */
    @Override
    public final void reset() {
        requests = AppController.getInstance(activity).database.getSearchRequests();
        // With 3 saved searches the count becomes 4; the pager is notified only when the count
        // changes, so an edit that keeps the number relies on the forced reload in propertyChange.
        if (count != requests.size() + 1) {
            count = requests.size() + 1;
            notifyDataSetChanged();
        }
    }

    @Override
    public final CharSequence getPageTitle(int position) {
        if (position == 0) {
            return activity.getString(R.string.sr_title);
        }
        // The pager may ask for a page the list no longer has, e.g. right after a delete; that
        // page gets an empty title.
        return position - 1 < requests.size() ? requests.get(position - 1).title : "";
    }

    @Override
    public final int getLayoutId() {
        return R.layout.fragment_searchrequest_view;
    }

    @Override
    public final int getPageViewId() {
        return R.id.ListViewSearchRequest;
    }

    @Override
    public final int getLoadingViewId() {
        return R.id.textViewSearchRequestEmpty;
    }

    @Override
    public final void bindPage(View pageView, boolean forceReload, int index, boolean onlyIfEmpty) {
        // A bound page is kept unless a reload is forced or onlyIfEmpty is false.
        if (onlyIfEmpty && getPage(index) != null && !forceReload) {
            return;
        }
        ListView listView = (ListView) pageView;
        // The empty label is looked up in the list's parent; a list without a parent gets none.
        View root = (View) pageView.getParent();
        TextView emptyView = root != null ? (TextView) root.findViewById(R.id.textViewSearchRequestEmpty) : null;
        if (index == 0) {
            SearchList list = new SearchList(activity, fragment, listView, this, index, emptyView);
            addPage(list, index);
            listView.setAdapter(list);
        } else if (index - 1 < requests.size()) {
            SearchDetailAdapter adapter = new SearchDetailAdapter(activity, new String[0], new int[0], activity, fragment, listView,
                    requests.get(index - 1), "SEARCH_REQUEST_" + index, this, index, SearchRequestFragment.mode, root);
            addPage(adapter, index);
            listView.setAdapter(adapter);
        }
        if (emptyView != null) {
            // Hidden after binding; the saved-search list shows it again if its load comes back
            // empty.
            emptyView.setVisibility(View.GONE);
        }
        setupFab(listView, pager);
    }

    @Override
    public final void loadPage(int index) {
        if (getPage(index) != null) {
            // For page 0 this saves the scroll position and requeries the saved searches.
            getPage(index).setRowPosition(index);
        } else {
            // A neighbour is not bound while the pager preloads it: it is bound as it is shown.
            loadCurrent(false, false);
        }
    }

    @Override
    public final int getCurrentPage() {
        return currentPage;
    }

    @Override
    public final void setPosition(int position) {
        // Both the base class's index and the static page are updated, so a rebuilt adapter
        // reopens on this page.
        currentIndex = position;
        currentPage = position;
    }

    /** Saved searches added, changed or deleted: the pages follow the new list. */
    @Override
    public final void propertyChange(PropertyChangeEvent event) {
        if ("SEARCHREQUESTS_CHANGED".equals(event.getPropertyName())) {
            // The event may arrive on any thread, and the pager and views may only be changed on
            // the UI thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Order matters: the list and count are refreshed before the indicator redraws
                    // the titles and the current page is bound again with a forced reload.
                    reset();
                    fragment.invalidateIndicator();
                    loadCurrent(true, true);
                }
            });
        }
    }
}

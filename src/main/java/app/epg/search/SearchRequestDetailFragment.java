/*
 * Shows the results of one saved search query in a ListView, through a SearchDetailAdapter that
 * refreshView rebuilds each time it runs. The query is taken from defaultEvent when that is an
 * EpgSearchQuery, otherwise from the current event. It is set as the fragment's event before the
 * adapter is built. The static mode holds the last page index across instances and is passed into
 * every new adapter. showEditor swaps the main container to a DetailFragment, filling
 * DetailFragment's static fields before the transaction commits.
 */
package app.epg.search;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import de.zenrotec.dreamepg.player.R;

import java.util.List;

import app.epg.AppController;
import app.model.EpgEvent;
import app.data.EventDetailFragment;
import app.epg.list.EpgPage;
import app.main.MainActivity;

public final class SearchRequestDetailFragment extends EventDetailFragment {
    /**
     * Page index shared by all instances and set by onPageChanged.
     */
    public static int mode;
    public SearchDetailAdapter adapter;
    public View view;

    @Override
    public final void onFinishAction() {
        if (this.adapter != null) {
            this.adapter.clearSelection();
        }
        super.onFinishAction();
    }

    @Override
    public final int getLayoutId() {
        return R.layout.fragment_searchrequest_detail;
    }

    @Override
    public final void refreshView() {
        // Relies on onCreateView having set view.
        ListView listView = (ListView) this.view.findViewById(R.id.ListViewSearchRequestDetail);
        EpgSearchQuery epgSearchQuery = null;
        // Runs only when the current event is a search query. Otherwise epgSearchQuery stays null
        // and the adapter is built with no query.
        if (getCurrentEvent() != null && (getCurrentEvent() instanceof EpgSearchQuery)) {
            if (defaultEvent instanceof EpgSearchQuery) {
                epgSearchQuery = (EpgSearchQuery) defaultEvent;
            } else {
                epgSearchQuery = (EpgSearchQuery) getCurrentEvent();
            }
            setEvent(epgSearchQuery);
        }
        // A new adapter replaces the old one on every refresh and receives the current static
        // mode.
        this.adapter = new SearchDetailAdapter(getActivity(), new String[0], new int[0], getActivity(), this, listView, epgSearchQuery, "SEARCH_DETAIL", this.pageHost, 0, mode, this.view);
        listView.setAdapter(this.adapter);
        if (getCurrentEvent() != null) {
            mainActivity.getSupportActionBar().setTitle(getCurrentEvent().getTitle());
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle bundle) {
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Registers this fragment with AppController each time a view is created.
        AppController.getInstance(mainActivity).addListener(this);
        this.view = layoutInflater.inflate(R.layout.fragment_searchrequest_detail, viewGroup, false);
        return this.view;
    }

    @Override
    public final void onPageChanged(int i) {
        mode = i;
    }

    @Override
    public final int getDefaultPageIndex() {
        return mode;
    }

    @Override
    public final String getTitle() {
        // Requires a current event to be set.
        return getCurrentEvent().getTitle();
    }

    @Override
    public final EpgPage getListAdapter(EpgEvent epgEvent) {
        return this.adapter;
    }

    @Override
    public final View getContentView() {
        return this.view;
    }

    @Override
    public final List<EpgEvent> getEvents() {
        // Falls back to the base class's events when the adapter is missing or holds no items.
        if (this.adapter != null && this.adapter.getAllItems() != null && this.adapter.getAllItems().size() > 0) {
            return this.adapter.getAllItems();
        }
        return super.getEvents();
    }

    /**
     * Does nothing for a null query. Both static query fields get their own new EpgSearchQuery
     * built from the argument, and isNew is always false here.
     */
    public final void showEditor(EpgSearchQuery epgSearchQuery, boolean z) {
        DetailFragment detailFragment;
        if (epgSearchQuery != null) {
            try {
                FragmentTransaction beginTransaction = mainActivity.getFragmentManager().beginTransaction();
                DetailFragment detailFragment2 = (DetailFragment) mainActivity.getFragmentManager().findFragmentByTag("FRAGMENT_SEARCHREQUEST_EDIT");
                detailFragment = new DetailFragment();
                DetailFragment.query = new EpgSearchQuery(epgSearchQuery);
                DetailFragment.originalQuery = new EpgSearchQuery(epgSearchQuery);
                DetailFragment.isNew = false;
                // The selection is cleared, and the current fragment is pushed to history before
                // the detail fragment takes its place.
                onFinishAction();
                addToHistory(MainActivity.currentFragment, this);
                MainActivity.currentFragment = detailFragment;
                AppController.log("Fragment replace with: " + detailFragment.toString(), false, false, false);
                // Added to the back stack under a fixed tag, so Back returns to this screen.
                beginTransaction.replace(R.id.fragmentContainer, detailFragment, "FRAGMENT_SEARCHREQUEST_EDIT");
                beginTransaction.addToBackStack(null);
                beginTransaction.commit();
                if (mainActivity instanceof AppCompatActivity) {
                    mainActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                    mainActivity.getSupportActionBar().setDisplayShowHomeEnabled(false);
                    // This title is set and then overwritten by the detail fragment's title after
                    // the menu is invalidated.
                    mainActivity.getSupportActionBar().setTitle(R.string.sr_edit);
                    mainActivity.invalidateOptionsMenu();
                    mainActivity.getSupportActionBar().setTitle(detailFragment.getTitle());
                    if (mainActivity.findViewById(R.id.fragmentDetail) != null) {
                        // On layouts with a detail pane, the pane is collapsed to 0×0 and the
                        // separator is hidden. busy is cleared only in this branch.
                        FrameLayout frameLayout = (FrameLayout) mainActivity.findViewById(R.id.fragmentDetail);
                        if (frameLayout != null) {
                            frameLayout.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
                            if (mainActivity.findViewById(R.id.separatorview) != null) {
                                mainActivity.findViewById(R.id.separatorview).setVisibility(View.GONE);
                            }
                            MainActivity.busy = false;
                        }
                    }
                }
            } catch (Exception unused) {
                // Any exception in the transaction or the action-bar updates is logged with this
                // fixed message only.
                AppController.log("ERROR: FragmentSearch.showEditor", false, false, false);
            }
        }
    }
}

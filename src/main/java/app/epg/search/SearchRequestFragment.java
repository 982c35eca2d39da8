/*
 * Lists saved search requests in a ViewPager driven by SearchRequestPagerAdapter, which is also
 * stored as pageHost. A title page indicator shows the pages, and a floating button is bound to
 * ActionClickListener action 4. Static fields carry state across instances: mode for the last
 * page, skipAutoLoad to skip the next pending-request check, and
 * SearchRequestPagerAdapter.currentPage to restore the page. After the view is created, one
 * pending request is served, checking NavigationRequest, then AutoTimerEditFragment, then
 * DetailFragment. showEditor replaces this screen with a DetailFragment for a new or existing
 * query.
 */
package app.epg.search;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import de.zenrotec.dreamepg.player.R;
import de.zenrotec.dreamepg.ui.CustomTitlePageIndicator;

import java.util.ArrayList;
import java.util.List;

import app.datepicker.DreamFragment;
import app.epg.AppController;
import app.model.EpgEvent;
import app.data.ActionClickListener;
import app.main.MainActivity;
import app.timers.NavigationRequest;

import app.autotimer.AutoTimerEditFragment;

public final class SearchRequestFragment extends DreamFragment {
    public SearchRequestPagerAdapter adapter = null;
    public static int mode = 0;
    public static boolean skipAutoLoad = false;
    public View view;

    @Override
    public final void refresh() {
        // Needs onCreateView to have run, because adapter is used without a null check here.
        this.adapter.loadCurrent(true, false);
    }

    @Override
    public final void onPageChanged(int i) {
        mode = i;
        // Only SearchDetailAdapter pages get a scroll position and a page update. For any other
        // page, only mode is recorded.
        if (this.adapter.getCurrentPageFragment() == null || !(this.adapter.getCurrentPageFragment() instanceof SearchDetailAdapter)) {
            return;
        }
        this.adapter.getCurrentPageFragment().setScrollPosition(mode);
        this.adapter.updatePages(false);
    }

    public final void showEditor(EpgSearchQuery epgSearchQuery, boolean z) {
        DetailFragment detailFragment;
        try {
            // A null argument opens the editor on a fresh, empty query.
            if (epgSearchQuery == null) {
                epgSearchQuery = new EpgSearchQuery();
            }
            FragmentTransaction beginTransaction = mainActivity.getFragmentManager().beginTransaction();
            DetailFragment detailFragment2 = (DetailFragment) mainActivity.getFragmentManager().findFragmentByTag("FRAGMENT_SEARCHREQUEST_EDIT");
            detailFragment = new DetailFragment();
            DetailFragment.query = new EpgSearchQuery(epgSearchQuery);
            DetailFragment.originalQuery = new EpgSearchQuery(epgSearchQuery);
            // z marks a new query and also picks the action-bar title below, sr_new or sr_edit.
            DetailFragment.isNew = z;
            onFinishAction();
            // This fragment is pushed to history before the detail fragment becomes current, and
            // added to the back stack so Back returns here.
            addToHistory(MainActivity.currentFragment, this);
            MainActivity.currentFragment = detailFragment;
            AppController.log("Fragment replace with: " + detailFragment.toString(), false, false, false);
            beginTransaction.replace(R.id.fragmentContainer, detailFragment, "FRAGMENT_SEARCHREQUEST_EDIT");
            beginTransaction.addToBackStack(null);
            beginTransaction.commit();
            if (mainActivity instanceof AppCompatActivity) {
                mainActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                mainActivity.getSupportActionBar().setDisplayShowHomeEnabled(false);
                if (z) {
                    mainActivity.getSupportActionBar().setTitle(R.string.sr_new);
                } else {
                    mainActivity.getSupportActionBar().setTitle(R.string.sr_edit);
                }
                mainActivity.invalidateOptionsMenu();
                if (mainActivity.findViewById(R.id.fragmentDetail) != null) {
                    FrameLayout frameLayout = (FrameLayout) mainActivity.findViewById(R.id.fragmentDetail);
                    if (frameLayout != null) {
                        // On layouts with a detail pane, the pane collapses to 0×0 and the
                        // separator is hidden. busy is cleared only in this
                        // branch.
                        frameLayout.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
                        if (mainActivity.findViewById(R.id.separatorview) != null) {
                            mainActivity.findViewById(R.id.separatorview).setVisibility(View.GONE);
                        }
                        MainActivity.busy = false;
                    }
                }
            }
        } catch (Exception unused) {
            // Any exception in the transaction or the action-bar updates is logged with this fixed
            // message only.
            AppController.log("ERROR: FragmentSearch.showEditor", false, false, false);
        }
    }

    @Override
    public final void onFinishAction() {
        if (this.adapter != null) {
            this.adapter.clearCurrentPage();
        }
    }

    @Override
    public final String getTitle() {
        return mainActivity.getString(R.string.sr_title);
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        this.view = layoutInflater.inflate(R.layout.fragment_searchrequest, viewGroup, false);
        // fab is a field inherited from the base class. Its click runs action 4 of
        // ActionClickListener.
        this.fab = (FloatingActionButton) this.view.findViewById(R.id.fab);
        this.fab.setOnClickListener(new ActionClickListener(this, 4));
        setPageIndicator((CustomTitlePageIndicator) this.view.findViewById(R.id.titles_searchrequest));
        ViewPager viewPager = (ViewPager) this.view.findViewById(R.id.viewpager_searchrequest);
        // The same adapter object serves as both pageHost and adapter.
        this.pageHost = this.adapter = new SearchRequestPagerAdapter(mainActivity, this);
        // Registered on the page indicator, not on the pager. setViewPager below links the
        // indicator to the pager.
        this.pageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override // androidx.viewpager.widget.ViewPager.OnPageChangeListener
            public final void onPageScrollStateChanged(int i) {
            }

            @Override // androidx.viewpager.widget.ViewPager.OnPageChangeListener
            public final void onPageScrolled(int i, float f, int i2) {
            }

            @Override // androidx.viewpager.widget.ViewPager.OnPageChangeListener
            public final void onPageSelected(int i) {
                SearchRequestFragment.this.adapter.setCurrentItem(i, true);
            }
        });
        // The static currentPage sets the adapter's item before it is attached, then moves the
        // pager to that page.
        this.adapter.setCurrentItem(SearchRequestPagerAdapter.currentPage, false);
        viewPager.setAdapter(this.adapter);
        viewPager.setCurrentItem(SearchRequestPagerAdapter.currentPage);
        this.pageIndicator.setViewPager(viewPager);
        return this.view;
    }

    @Override
    public final void onResume() {
        super.onResume();
        // A ready page gets a full reload through refresh. Otherwise only updatePages(false) runs.
        if (isPageReady()) {
            refresh();
        } else if (this.adapter != null) {
            this.adapter.updatePages(false);
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        if (this.pageIndicator != null) {
            // restoring is cleared both here and after view state is restored.
            this.pageIndicator.restoring = false;
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // One-shot flag: it is reset when consumed, so only the next view creation skips the
        // checks.
        if (skipAutoLoad) {
            skipAutoLoad = false;
            return;
        }
        // Each pending flag is cleared before its editor opens, so it does not fire again. Only
        // the first pending request in this order is served, and any others stay set.
        if (NavigationRequest.pending) {
            NavigationRequest.pending = false;
            showTimerEditor(mainActivity, NavigationRequest.createMode, NavigationRequest.event);
        } else if (AutoTimerEditFragment.pending) {
            AutoTimerEditFragment.pending = false;
            showAutoTimerEditor(mainActivity, AutoTimerEditFragment.autoTimer, AutoTimerEditFragment.newEntry, false);
        } else if (DetailFragment.pendingShow) {
            DetailFragment.pendingShow = false;
            showEditor(DetailFragment.query, DetailFragment.isNew);
        }
    }

    @Override
    public final void onViewStateRestored(Bundle bundle) {
        super.onViewStateRestored(bundle);
        if (this.pageIndicator != null) {
            this.pageIndicator.restoring = false;
            // After restore, the indicator is moved to the remembered page.
            this.pageIndicator.setCurrentItem(SearchRequestPagerAdapter.currentPage);
        }
    }

    @Override
    public final int getDefaultPageIndex() {
        return mode;
    }

    @Override
    public final void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
    }

    @Override
    public final EpgEvent getCurrentEvent() {
        if (this.adapter != null) {
            return this.adapter.getCurrentItem();
        }
        return null;
    }

    @Override
    public final View getContentView() {
        return this.view;
    }

    @Override
    public final List<EpgEvent> getEvents() {
        // Returns an empty list, not null, when there is no adapter.
        return this.adapter != null ? this.adapter.getCurrentPages() : new ArrayList<>();
    }
}

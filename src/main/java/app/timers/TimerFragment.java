/*
 * Tabbed timer screen: a ViewPager driven by TimerPagerAdapter, with a title indicator and buttons
 * to add a timer or an autotimer. Static fields carry state across fragment instances: tabIndex
 * holds the last page, and hasPendingTimer with pendingTimerEntry, NavigationRequest.pending and
 * AutoTimerEditFragment.pending each queue a view for onViewCreated to reopen. onCreateView must
 * run before most other methods here, since it creates pagerAdapter and rootView.
 */
package app.timers;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.github.clans.fab.FloatingActionMenu;

import app.autotimer.AutoTimerEditFragment;
import app.epg.AppController;
import app.datepicker.DreamFragment;
import app.main.Preferences;
import app.model.EpgEvent;
import app.epg.list.BaseEPGPagerAdapter;
import app.task.RefreshAutotimerTask;
import app.task.TaskManager;

import de.zenrotec.dreamepg.player.R;
import de.zenrotec.dreamepg.ui.CustomTitlePageIndicator;

import java.util.Date;
import java.util.List;

public final class TimerFragment extends DreamFragment {
    /**
     * Last page reported by onPageChanged; getDefaultPageIndex returns it.
     */
    public static int tabIndex;

    /**
     * Set together with pendingTimerEntry so that event's details open once the view exists.
     */
    public static boolean hasPendingTimer;
    public static EpgEvent pendingTimerEntry;

    public TimerPagerAdapter pagerAdapter = null;
    /**
     * Per-instance flag, so the delayed refresh is scheduled at most once even if the view is
     * built again.
     */
    public boolean autoUpdateStarted;

    @Override
    public final void onPageChanged(final int tabIndex) {
        TimerFragment.tabIndex = tabIndex;
        final BaseEPGPagerAdapter adapter = this.pagerAdapter;
        // With no current page, neither the sort order nor the pages change.
        if (adapter.getCurrentPageFragment() != null) {
            // The new page index is also used as the sort order of a TimerListAdapter page.
            if (adapter.getCurrentPageFragment() instanceof TimerListAdapter) {
                ((TimerListAdapter) adapter.getCurrentPageFragment()).sortOrder = tabIndex;
            }
            adapter.updatePages(false);
        }
    }

    @Override
    public final String getTitle()
    {
        return mainActivity.getString(R.string.tab_timer);
    }

    public View rootView;

    @Override
    public final View onCreateView(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final Bundle bundle) {
        this.rootView = layoutInflater.inflate(R.layout.fragment_timer, viewGroup, false);
        this.setPageIndicator((CustomTitlePageIndicator) this.rootView.findViewById(R.id.titles_timer));
        final ViewPager viewPager = (ViewPager) this.rootView.findViewById(R.id.viewpager_timer);
        this.pagerAdapter = new TimerPagerAdapter(DreamFragment.mainActivity, this);
        this.pageIndicator.setOnPageChangeListener((ViewPager.OnPageChangeListener) new ViewPager.OnPageChangeListener() {
            public void onPageScrollStateChanged(int n) {
            }

            public void onPageScrolled(final int n, final float n2, final int n3) {
            }

            public void onPageSelected(final int currentItem) {
                // Page changes from the indicator are forwarded to the adapter with smooth
                // scrolling.
                TimerFragment.this.pagerAdapter.setCurrentItem(currentItem, true);
            }
        });
        final BaseEPGPagerAdapter pagerAdapter = this.pagerAdapter;
        // The adapter is given the saved tab before it is attached, and the pager is then moved to
        // the same tab.
        pagerAdapter.setCurrentItem(TimerPagerAdapter.selectedTab, false);
        viewPager.setAdapter(this.pagerAdapter);
        viewPager.setCurrentItem(TimerPagerAdapter.selectedTab);
        final FloatingActionMenu floatingActionMenu = (FloatingActionMenu) this.rootView.findViewById(R.id.fab_menu);
        this.rootView.findViewById(R.id.fab_timer_add).setOnClickListener((View.OnClickListener) new View.OnClickListener() {
            public void onClick(final View view) {
                // A new timer starts with start and end both set to now and opens the editor in
                // create mode.
                final EpgEvent epgEvent = new EpgEvent();
                epgEvent.setStartTime(new Date());
                epgEvent.setEndTime(new Date());
                showTimerEditor(DreamFragment.mainActivity, true, epgEvent);
            }
        });
        // The autotimer button works only while check_autotimer is on, which defaults to true;
        // otherwise it is hidden.
        if (Preferences.init(DreamFragment.mainActivity).getBoolean2("check_autotimer", true)) {
            this.rootView.findViewById(R.id.fab_autotimer_add).setOnClickListener((View.OnClickListener) new View.OnClickListener() {
                public void onClick(final View view) {
                    showAutoTimerEditor(DreamFragment.mainActivity, null, true, false);
                }
            });
        }
        else {
            this.rootView.findViewById(R.id.fab_autotimer_add).setVisibility(View.GONE);
        }
        // The indicator is bound to the pager only after the adapter and the page listener are in
        // place.
        this.pageIndicator.setViewPager(viewPager);
        // The automatic refresh needs check_timer_autoupdate on, advanced mode off, alarms not
        // disabled and no earlier start on this instance.
        if (Preferences.init(DreamFragment.mainActivity).getBoolean2("check_timer_autoupdate", true) && !AppController.getInstance(DreamFragment.mainActivity).advancedMode && !AppController.getInstance(DreamFragment.mainActivity).alarmsDisabled && !this.autoUpdateStarted) {
            // The flag is set even when check_autotimer is off and nothing gets scheduled.
            this.autoUpdateStarted = true;
            if (Preferences.init(DreamFragment.mainActivity).getBoolean2("check_autotimer", true)) {
                // A RefreshAutotimerTask is queued with a delay of 5000.
                TaskManager.getInstance(DreamFragment.mainActivity).addTaskDelayed(new RefreshAutotimerTask(false), 5000);
            }
        }

        return this.rootView;
    }

    @Override
    public final void onViewCreated(final View view, final Bundle bundle) {
        super.onViewCreated(view, bundle);
        // Only one pending item is handled per call, checked in this order; any other stays
        // pending until a later view creation.
        if (TimerFragment.hasPendingTimer) {
            // Flags are cleared before showing, so the same item is not reopened when the view is
            // rebuilt; a pending timer with a null entry is dropped.
            TimerFragment.hasPendingTimer = false;
            final EpgEvent pendingTimerEntry = TimerFragment.pendingTimerEntry;
            if (pendingTimerEntry != null) {
                showDetailEpgView(DreamFragment.mainActivity, pendingTimerEntry, null, null, false, false);
            }
        }
        else if (NavigationRequest.pending) {
            NavigationRequest.pending = false;
            showTimerEditor(DreamFragment.mainActivity, NavigationRequest.createMode, NavigationRequest.event);
        }
        else if (AutoTimerEditFragment.pending) {
            AutoTimerEditFragment.pending = false;
            showAutoTimerEditor(DreamFragment.mainActivity, AutoTimerEditFragment.autoTimer, AutoTimerEditFragment.newEntry, false);
        }
    }

    @Override
    public final void refresh() {
        this.pagerAdapter.setRefreshing(true);
    }

    @Override
    public final void onFinishAction() {
        this.pagerAdapter.clearCurrentPage();
    }

    /** The tab titles show the counts of their lists. */
    public final void onCountsChanged() {
        invalidateIndicator();
    }

    @Override
    public final View getContentView() {
        return this.rootView;
    }

    @Override
    public final int getDefaultPageIndex() {
        return TimerFragment.tabIndex;
    }

    @Override
    public final void onActivityCreated(final Bundle bundle) {
        super.onActivityCreated(bundle);
    }

    @Override
    public final void onStart() {
        super.onStart();
        if (this.pageIndicator != null) {
            // Clears the indicator's restoring flag; onViewStateRestored does the same and also
            // reselects the saved tab.
            this.pageIndicator.restoring = false;
        }
    }

    @Override
    public final void onViewStateRestored(final Bundle bundle) {
        super.onViewStateRestored(bundle);
        if (this.pageIndicator != null) {
            this.pageIndicator.restoring = false;
            this.pageIndicator.setCurrentItem(TimerPagerAdapter.selectedTab);
        }
    }

    @Override
    public final EpgEvent getCurrentEvent() {
        return this.pagerAdapter.getCurrentItem();
    }

    @Override
    public final List<EpgEvent> getEvents() {
        return this.pagerAdapter.getCurrentPages();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // When the page is not ready the pages are updated without a refresh; the null check
        // covers the case where onCreateView has not yet created the adapter.
        if (this.isPageReady()) {
            this.refresh();
        }
        else if (this.pagerAdapter != null) {
            this.pagerAdapter.updatePages(false);
        }
    }
}

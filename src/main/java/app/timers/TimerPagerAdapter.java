/*
 * Drives the timer screen's tab pager: three tabs, or four when the check_autotimer preference is
 * on, each a RecyclerView filled by a TimerListAdapter or an AutoTimerAdapter. Adapters are kept
 * in a static map keyed by view type, so a re-bound page or a new pager instance reuses its list
 * until refreshPages drops it. The constructor registers with AppController, and propertyChange
 * reacts to events by reloading pages, resetting row positions, or storing tab counts in
 * preferences and telling the TimerFragment. The selected tab is static, so a new instance opens
 * where the last one left off.
 */
package app.timers;

import android.app.Activity;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import de.zenrotec.dreamepg.player.R;
import de.zenrotec.dreamepg.ui.StatefulLayoutManager;
import de.zenrotec.dreamepg.ui.StatefulRecyclerView;

import app.datepicker.DreamFragment;
import app.epg.AppController;
import app.epg.list.BaseEPGPagerAdapter;
import app.epg.list.EpgPage;
import app.epg.list.SimpleEPGPagerAdapter;
import app.epg2.EpgFragment;
import app.main.MainActivity;
import app.main.Preferences;
import app.model.EpgEvent;
import app.task.DelayedJob;
import app.task.EventMessage;
import app.task.RefreshAutotimerTask;
import app.task.TaskManager;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;

public final class TimerPagerAdapter extends SimpleEPGPagerAdapter implements PropertyChangeListener, TimerCache
{
    public final TimerFragment listener;
    /**
     * Adapters by view type, shared by every instance; bindPage uses an entry only when the
     * RecyclerView has no adapter and no reload is asked.
     */
    public static final HashMap adapterCache;

    /**
     * -1 until a tab is set; the constructor then starts on the timer list tab.
     */
    public static int selectedTab;
    /**
     * Counts shown in tab titles; bindPage loads the last stored values from preferences and count
     * events overwrite them.
     */
    public int finishedCount = 0;
    public int timerCount = 0;
    public int disabledCount = 0;
    public int autoTimerCount = 0;
    public final boolean ready;

    static
    {
        selectedTab = -1;
        adapterCache = new HashMap();
    }

    /**
     * Builds the list adapter for a timer tab with a TimerDiffCallback, so list updates go through
     * service reference, title, state and mode checks.
     */
    @NonNull
    public static TimerListAdapter createTimerAdapter(RecyclerView rv, int pos, int resId, boolean buildViewPager, Activity activity, DreamFragment listenerTimer, String filter, int type, String tag, boolean showAll, BaseEPGPagerAdapter pagerAdapter, EpgEvent eventToJump, EpgEvent initialEvent)
    {
        TimerDiffCallback diffCallback = new TimerDiffCallback();
        return new TimerListAdapter(activity, resId, activity, listenerTimer, rv, filter, eventToJump, tag, type, diffCallback, buildViewPager, showAll, pagerAdapter, pos, initialEvent);
    }

    @Override
    public final boolean isReady()
    {
        return ready;
    }

    /**
     * On the auto-timer tab with auto-timers enabled, only the auto-timer list is re-fetched;
     * otherwise a delayed job and an event message, both tagged 4, are queued.
     */
    @Override
    public final void refresh(boolean force)
    {
        if ((Preferences.getInstance().getBoolean2("check_autotimer", true)) && (selectedTab == tabIndexToType(3)))
        {
            TaskManager.getInstance(activity).addTask(new RefreshAutotimerTask(true));
            return;
        }

        TaskManager.getInstance(activity).addTask(new DelayedJob(4));
        TaskManager.getInstance(activity).addTask(new EventMessage(4, true, false, true));
    }

    @Override
    public final void refreshPages(Integer type)
    {
        super.refreshPages(type);

        // Drops the cached adapter so the next bind builds a new one; a null type drops all of
        // them.
        if (type != null)
            adapterCache.remove(type);
        else
            adapterCache.clear();
    }

    @Override
    public final int getSelectedTab()
    {
        return selectedTab;
    }

    public TimerPagerAdapter(MainActivity activity, TimerFragment timerFragment)
    {
        // With no tab chosen yet it opens position 2 with auto-timers on and 1 without, which
        // getPageTitle maps to the timer list in both layouts.
        super(activity, timerFragment, (selectedTab < 0) ? (Preferences.getInstance().getBoolean2("check_autotimer", true) ? 2 : 1) : selectedTab);

        listener = timerFragment;

        reset();

        ready = true;

        AppController.getInstance(activity).addListener(this);
    }

    /**
     * Positions come from tabIndexToType and are checked in this order; with auto-timers on the
     * tabs read 0 Finished, 1 Auto-timer, 2 Timer list, 3 Disabled. With them off,
     * tabIndexToType(3) and (2) both give 1 and the timer list check comes first, so the tabs are
     * 0 Finished, 1 Timer list, 2 Disabled.
     */
    @Override
    public final CharSequence getPageTitle(int position)
    {
        if (position == tabIndexToType(4))
            return activity.getString(R.string.finished) + " (" + finishedCount + ")";

        if (position == tabIndexToType(2))
            return activity.getString(R.string.timerlist) + " (" + timerCount + ")";

        if (position == tabIndexToType(3))
            return activity.getString(R.string.autotimer) + " (" + autoTimerCount + ")";

        if (position == tabIndexToType(1))
            return activity.getString(R.string.disabled_list) + " (" + disabledCount + ")";

        return "";
    }

    @Override
    public final boolean isPreloadEnabled()
    {
        return false;
    }

    @Override
    public final void reset()
    {
        int i;

        // Four tabs with auto-timers enabled, three without.
        if (Preferences.getInstance().getBoolean2("check_autotimer", true))
            i = 4;
        else
            i = 3;

        // Repeated calls with an unchanged preference send no notification.
        if (i != count)
        {
            count = i;
            notifyDataSetChanged();
        }
    }

    /**
     * Maps a tab number to a pager position. With check_autotimer on: 1→3, 2→2, 3→1; with it off:
     * 1→2, 2→1, 3→1. Any other number, such as 4, gives 0, which the callers use for the Finished
     * tab; 0 throws.
     */
    public static int tabIndexToType(int pageIndex)
    {
        // Tab indexes start at 1
        if (pageIndex == 0)
            throw new NullPointerException();

        switch (pageIndex - 1)
        {
            case 0:
                if (Preferences.getInstance().getBoolean2("check_autotimer", true))
                    return 3;
                return 2;
            case 1:
                if (Preferences.getInstance().getBoolean2("check_autotimer", true))
                    return 2;
                return 1;
            case 2:
                return 1;
        }
        return 0;
    }

    @Override
    public final int getLayoutId()
    {
        return R.layout.fragment_timer_view;
    }

    @Override
    public final int getPageViewId()
    {
        return R.id.ListViewTimer;
    }

    @Override
    public final int getLoadingViewId()
    {
        return R.id.textViewTimerEmpty;
    }

    /**
     * Writes the static copy too, so the next instance and refresh see the tab the user last
     * opened.
     */
    @Override
    public final void setPosition(int position)
    {
        currentIndex = position;
        selectedTab = position;
    }

    @Override
    public final void bindPage(View pageView, boolean reloadPage, int viewType, boolean autoFetch)
    {
        // Counts are read from preferences before the adapter is chosen, so titles show the last
        // known numbers until fresh count events arrive.
        disabledCount = Preferences.init(activity).getInt2(0, "last_count_disabled");
        timerCount = Preferences.init(activity).getInt2(0, "last_count_timer");
        autoTimerCount = Preferences.init(activity).getInt2(0, "last_count_autotimer");
        finishedCount = Preferences.init(activity).getInt2(0, "last_count_finished");

        RecyclerView.Adapter adapter;
        // The auto-timer layout and adapter are used only on the auto-timer position while
        // auto-timers are enabled; with them off that position belongs to another list.
        boolean isAutotimer = (viewType == tabIndexToType(3)) && (Preferences.getInstance().getBoolean2("check_autotimer", true));

        int layoutResId;

        if ((isAutotimer))
        {
            layoutResId = R.layout.listitem_autotimer;
        } else
        {
            layoutResId = R.layout.listitem_timer;
        }

        final RecyclerView rv = (RecyclerView) pageView;
        adapter = rv.getAdapter();

        // An adapter already on the view wins; otherwise a cached one is reused unless a reload is
        // asked, and the page's loading view is hidden.
        if (adapter == null)
        {
            if ((adapterCache.containsKey(viewType)) && (!reloadPage))
            {
                adapter = (RecyclerView.Adapter) adapterCache.get(viewType);

                if (getLoadingView(viewType) != null)
                    getLoadingView(viewType).setVisibility(View.GONE);
            }
        }
        // A reload or a miss builds a fresh adapter and replaces the cache entry; a reused one is
        // refreshed and reloaded in place after the view's instance state is saved.
        if ((adapter == null) || (reloadPage))
        {
            if (isAutotimer)
            {
                adapter = new AutoTimerAdapter(activity, layoutResId, activity, listener, rv, new AutoTimerDiffCallback(), this, viewType);
            } else
            {
                adapter = createTimerAdapter(rv, viewType, layoutResId, autoFetch, activity, listener, null, TimerFragment.tabIndex, "Timer", false, this, null, null);
            }
            adapterCache.put(viewType, adapter);
        } else
        {
            ((StatefulRecyclerView) rv).onSaveInstanceState();

            if (adapter instanceof AutoTimerAdapter)
            {
                ((AutoTimerAdapter) adapter).refreshAll();
                ((AutoTimerAdapter) adapter).reloadPage(null, null, autoFetch);
            } else if (adapter instanceof TimerListAdapter)
            {
                ((TimerListAdapter) adapter).refreshAll();
                ((TimerListAdapter) adapter).reloadPage(null, null, autoFetch);
            }
        }

        // Registers the adapter as the page for this view type, the key getPage is later called
        // with in propertyChange.
        addPage((EpgPage) adapter, viewType);

        rv.setLayoutManager(new StatefulLayoutManager(activity));

        rv.setAdapter(adapter);
        rv.setHasFixedSize(false);

        rv.setItemAnimator(null);

        setupFab(pageView, pager);

        // Guarded so repeated binds of the same RecyclerView do not stack divider lines.
        if (rv.getItemDecorationCount() == 0)
        {
            rv.addItemDecoration(new DividerItemDecoration(rv.getContext(), DividerItemDecoration.VERTICAL));
        }
    }

    @Override
    public final void loadPage(int viewType)
    {
        AppController.getInstance(activity).saveLocations(viewType, "TIMER_TAB_CHANGED");
    }

    @Override
    public final void propertyChange(PropertyChangeEvent event)
    {
        // Events that arrive while the timer fragment is not current are dropped, including count
        // updates.
        if (listener == null || !listener.isCurrentFragment())
            return;

        if ("AUTOTIMER_USE_CHANGED".equals(event.getPropertyName()))
        {
            refresh(true);
        } else if ("TIMER_TAB_CHANGED".equals(event.getPropertyName()))
        {
            // A tab change needs no refresh here
        } else if ("TIMER_DATA_AVAILABLE".equals(event.getPropertyName()) || "AUTOTIMER_DATA_AVAILABLE".equals(event.getPropertyName()))
        {
            // The reload runs on the UI thread; the view position is saved first, and
            // REFRESH_FINISHED is posted only after loadCurrent returns.
            activity.runOnUiThread(new Runnable()
            {
                @Override
                public final void run()
                {
                    if (getCurrentPageFragment() != null)
                    {
                        DreamFragment.saveViewPosition(getCurrentPageFragment().getListView(), getCurrentPageFragment().getSelectedName());
                        loadCurrent(false, true);
                        AppController.getInstance(activity).saveLocations(EpgFragment.class.toString(), "REFRESH_FINISHED");
                    }
                }
            });
        } else if ("CLEAR_LIST_CACHE".equals(event.getPropertyName()))
        {
            // The new value names a view type after its first underscore, e.g. "Timer_2" drops the
            // cached adapter for view type 2.
            if ((event.getNewValue() != null) && (((String) event.getNewValue()).startsWith("Timer")))
                refreshPages(Integer.valueOf(((String) event.getNewValue()).substring(((String) event.getNewValue()).indexOf("_") + 1)));
        } else if ("TIMER_REMOVED".equals(event.getPropertyName()) || "TIMER_STATE_CHANGED".equals(event.getPropertyName()) || "TIMER_CONTENT_CHANGED".equals(event.getPropertyName()))
        {
            // Timer removals and changes touch the timer list and the disabled list, so both pages
            // reset their row position to their own position.
            if (getPage(tabIndexToType(2)) != null)
                getPage(tabIndexToType(2)).setRowPosition(tabIndexToType(2));

            if (getPage(tabIndexToType(1)) != null)
                getPage(tabIndexToType(1)).setRowPosition(tabIndexToType(1));
        } else if ("AUTOTIMER_CONTENT_CHANGED".equals(event.getPropertyName()))
        {
            if (getPage(tabIndexToType(3)) != null)
                getPage(tabIndexToType(3)).setRowPosition(tabIndexToType(3));
        } else if ("TIMER_COUNT_DISABLED".equals(event.getPropertyName()))
        {
            // Each count event stores its number in preferences for the next bindPage and calls
            // onCountsChanged on the fragment.
            disabledCount = (Integer) event.getNewValue();

            Preferences.init(activity).setInt(disabledCount, "last_count_disabled");

            listener.onCountsChanged();
        } else if ("TIMER_COUNT_TIMER".equals(event.getPropertyName()))
        {
            timerCount = (Integer) event.getNewValue();

            Preferences.init(activity).setInt(timerCount, "last_count_timer");

            listener.onCountsChanged();
        } else if ("TIMER_COUNT_FINISHED".equals(event.getPropertyName()))
        {
            finishedCount = (Integer) event.getNewValue();

            Preferences.init(activity).setInt(finishedCount, "last_count_finished");

            listener.onCountsChanged();
        } else if ("TIMER_COUNT_AUTOTIMER".equals(event.getPropertyName()))
        {
            autoTimerCount = (Integer) event.getNewValue();

            Preferences.init(activity).setInt(autoTimerCount, "last_count_autotimer");

            listener.onCountsChanged();
        } else if ("TIMER_FINISHED_DELETED".equals(event.getPropertyName()))
        {
            if (getPage(tabIndexToType(4)) != null)
                getPage(tabIndexToType(4)).setRowPosition(tabIndexToType(4));
        } else if ("AUTOTIMER_REMOVED".equals(event.getPropertyName()))
        {
            refreshPages(null);
            activity.runOnUiThread(new Runnable()
            {
                @Override
                public final void run()
                {
                    if (getPage(tabIndexToType(3)) != null)
                        getPage(tabIndexToType(3)).setRowPosition(tabIndexToType(3));
                }
            });
        } else if ("VIEWSETTINGS_CHANGED".equals(event.getPropertyName()))
        {
            refreshPages(null);

            if (pager != null)
            {
                // Page views are looked up by view id equal to the selected tab ± 1, and their
                // adapters are detached along with the current page's, so loadCurrent(true, true)
                // rebuilds them from the emptied cache.
                if (pager.findViewById(getSelectedTab() - 1) != null)
                    ((RecyclerView) pager.findViewById(getSelectedTab() - 1)).setAdapter(null);

                ((RecyclerView) findCurrentView()).setAdapter(null);

                if (pager.findViewById(getSelectedTab() + 1) != null)
                    ((RecyclerView) pager.findViewById(getSelectedTab() + 1)).setAdapter(null);

                loadCurrent(true, true);
            }
        } else if ("PROFILE_CHANGED_RECEIVERSWITCH".equals(event.getPropertyName()))
        {
            this.refreshPages(null);

            activity.runOnUiThread(new Runnable()
            {
                @Override
                public final void run()
                {
                    loadCurrent(true, true);
                }
            });
        }
    }
}

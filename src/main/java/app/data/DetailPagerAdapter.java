package app.data;

import android.view.View;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import de.zenrotec.dreamepg.player.R;
import de.zenrotec.dreamepg.ui.StatefulLayoutManager;

import app.epg.list.BaseEpgAdapter;
import app.epg.list.SimpleEPGPagerAdapter;
import app.epg.search.EventSearchAdapter;
import app.epg2.EventDiffCallback;
import app.main.MainActivity;
import app.model.EpgEvent;
import app.timers.TimerDiffCallback;
import app.timers.TimerListAdapter;

/**
 * Pages of the details sheet of one event: 0 the timers at the event's time (conflicts), 1 the
 * other airings of its title (repeats). The page shown is shared by all instances.
 */
public final class DetailPagerAdapter extends SimpleEPGPagerAdapter {
    /** Page shown last; setEvent resets it to the repeats. */
    public static int currentPage = 1;

    public final EventDetailFragment fragment;
    /** Title searched for repeats (episode info stripped). */
    public final String title;
    public final EpgEvent event;

    public DetailPagerAdapter(MainActivity activity, EventDetailFragment fragment, String title, EpgEvent event) {
        super(activity, fragment, currentPage);
        this.fragment = fragment;
        this.title = title;
        this.event = event;
        reset();
    }

    @Override
    public final void reset() {
        if (count != 2) {
            count = 2;
            notifyDataSetChanged();
        }
    }

    @Override
    public final CharSequence getPageTitle(int position) {
        return activity.getString(position == 0 ? R.string.detail_page_timers : R.string.detail_page_repeats);
    }

    @Override
    public final int getLayoutId() {
        return R.layout.fragment_detail_page;
    }

    @Override
    public final int getPageViewId() {
        return R.id.ListViewDetailPage;
    }

    @Override
    public final int getLoadingViewId() {
        return R.id.textViewDetailPageEmpty;
    }

    @Override
    public final void setPosition(int position) {
        currentIndex = position;
        currentPage = position;
    }

    @Override
    public final void bindPage(View pageView, boolean forceReload, int index, boolean onlyIfEmpty) {
        RecyclerView recyclerView = (RecyclerView) pageView;
        BaseEpgAdapter<?> adapter = recyclerView.getAdapter() instanceof BaseEpgAdapter ? (BaseEpgAdapter<?>) recyclerView.getAdapter() : null;
        if (adapter != null) {
            if (onlyIfEmpty && !forceReload) {
                return;
            }
            adapter.refreshAll();
            adapter.reloadPage(null, null, forceReload);
        } else {
            if (index == 0) {
                adapter = new TimerListAdapter(activity, R.layout.listitem_timer, activity, fragment, recyclerView, null, event,
                        "DetailTimers", 0, new TimerDiffCallback(), true, true, this, index, null);
            } else {
                adapter = new EventSearchAdapter(activity, activity, fragment, recyclerView, title != null ? title : "", event,
                        false, true, false, true, "DetailRepeats", new EventDiffCallback(), this, index);
            }
            recyclerView.setLayoutManager(new StatefulLayoutManager(activity));
            recyclerView.setAdapter(adapter);
            recyclerView.setItemAnimator(null);
            if (recyclerView.getItemDecorationCount() == 0) {
                recyclerView.addItemDecoration(new DividerItemDecoration(recyclerView.getContext(), DividerItemDecoration.VERTICAL));
            }
        }
        addPage(adapter, index);
    }

    /** Both pages are bound with their data as they are shown. */
    @Override
    public final void loadPage(int index) {
        currentPage = index;
        // A neighbour is not bound while the pager preloads it: it is bound as it is shown.
        if (getPage(index) == null) {
            loadCurrent(false, false);
        }
    }

    /** An action on the page's selection is done: the selection is cleared. */
    public final void onFinishAction() {
        clearCurrentPage();
    }
}

/*
 * Pages through the services of the host's bouquet, one RecyclerView per service. Each page gets
 * an EpgSingleAdapter2 that is cached by position in the static adapterCache and reused across
 * binds until a forced update, a bouquet change or a cache-clear event drops it. bindPage picks
 * the page's service from the view id, creates or reloads the adapter, and registers it with
 * addPage. The instance listens to AppController property events to reselect a service, clear
 * cached pages or rebuild all pages after view settings change. currentPage and currentBouquet are
 * static, so every instance shares them.
 */
package app.epg2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import app.epg.AppController;
import app.epg.list.EpgPage;
import app.epg.list.SimpleEPGPagerAdapter;
import app.main.MainActivity;
import app.main.Preferences;
import app.model.ServiceItem;
import app.model.ServiceList;
import app.task.DataUpdateTask;
import app.task.TaskManager;
import app.task.TaskRequest;

import de.zenrotec.dreamepg.player.R;
import de.zenrotec.dreamepg.ui.StatefulLayoutManager;
import de.zenrotec.dreamepg.ui.StatefulRecyclerView;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class EpgSingleFragment extends SimpleEPGPagerAdapter implements PropertyChangeListener {

    public final EpgFragment epgHost;
    public static int currentPage;
    public static final HashMap adapterCache = new HashMap();
    public static ServiceList currentBouquet;

    /**
     * Walks the registered page adapters and counts entries until one has a default service with
     * the same reference. It returns that count, which is the entry's place in the map's iteration
     * order, not its key. It returns null when there is no match, or when the given service or its
     * reference is null.
     */
    public final Integer indexOfService(ServiceItem service) {
        int indexCounter = 0;

        for (Map.Entry entry : (Set<Map.Entry>) fragmentsByPosition.entrySet()) {
            ServiceItem otherService = ((EpgSingleAdapter2) entry.getValue()).getDefaultService();
            if (service != null && service.getReference() != null && otherService != null && otherService.getReference() != null && service.getReference().equals(otherService.getReference())) {
                return indexCounter;
            }
            indexCounter++;
        }

        return null;
    }

    /**
     * Acts only when refreshing turns on. An EPG update for the host's current service is queued
     * unless verbose mode is active. A DATA_UPDATE_FINISHED request is queued in both cases.
     */
    @Override
    public final void setRefreshing(boolean refreshing) {
        if (refreshing) {
            if (!AppController.getInstance(this.activity).isVerboseActive()) {
                TaskManager.getInstance(this.activity).addTask(new DataUpdateTask("EPG Update " + (this.epgHost.getService() != null ? this.epgHost.getService().getServiceName() : ""), 4, this.epgHost.getService(), false, false, false, true, true));
            }

            TaskManager.getInstance(this.activity).addTask(new TaskRequest("DATA_UPDATE_FINISHED", 4, false, -1));
        }
    }

    /**
     * Besides the base refresh, it drops the cached adapter for one position, or for every
     * position when index is null, so that the next bindPage builds a new adapter.
     */
    @Override
    public final void refreshPages(Integer index) {
        super.refreshPages(index);
        if (index != null) {
            adapterCache.remove(index);
        } else {
            adapterCache.clear();
        }
    }

    @Override
    public final CharSequence getPageTitle(int page) {
        // The title is the name of the service at the same index in the host's bouquet. It is
        // empty when there is no bouquet or no service list.
        ServiceList bouquet = this.epgHost.getBouquet();

        if (bouquet != null) {
            if (bouquet.getServices() != null && bouquet.getServices().get(page) != null) {
                return bouquet.getServices().get(page).getServiceName();
            }
        }

        return "";
    }

    @Override
    public final int getLayoutId() {

        boolean useCards = Preferences.init(activity).getBoolean2("use_cardview", false);
        return useCards ? R.layout.fragment_epg_single_view_cards : R.layout.fragment_epg_single_view;
    }

    /**
     * Events are handled only while the host is the current fragment. Names not matched below are
     * ignored.
     */
    @Override
    public final void propertyChange(final PropertyChangeEvent event) {
        if (this.epgHost != null && this.epgHost.isCurrentFragment()) {
            if ("EPG_SINGLE_SERVICE_SELECTED".equals(event.getPropertyName())) {

                final ServiceItem newService = (ServiceItem) event.getNewValue();

                // The host switches service first. The current page then reloads on the UI thread,
                // because the event may arrive from another thread.
                this.epgHost.selectService(newService);

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                        if (EpgSingleFragment.this.getCurrentPageFragment() != null) {
                            EpgPage page = EpgSingleFragment.this.getCurrentPageFragment();
                            page.setRowPosition(currentPage);
                        }

                    }
                });

            } else {

                if ("CLEAR_LIST_CACHE".equals(event.getPropertyName())) {

                    // The new value names a list, such as "EPGSingle_3". The text after the first
                    // underscore is parsed as the page index, so this example refreshes page 3.
                    // Values without the EPGSingle prefix are ignored.
                    if (event.getNewValue() != null && ((String) event.getNewValue()).startsWith("EPGSingle")) {
                        refreshPages(Integer.valueOf(((String) event.getNewValue()).substring(((String) event.getNewValue()).indexOf("_") + 1)));
                    }

                } else if ("FILTER_SINGLEEPG_CHANGED".equals(event.getPropertyName())) {

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public final void run() {
                            EpgSingleFragment.this.updatePages(true);
                        }
                    });
                } else {

                    // The five data and timer events skip this branch. They are forwarded in the
                    // else branch, and only when isFragmentClass matches EpgFragment.
                    if (!"EPG_SINGLE_DATA_AVAILABLE".equals(event.getPropertyName()) && !"TIMER_DATA_AVAILABLE".equals(event.getPropertyName()) && !"TIMER_REMOVED".equals(event.getPropertyName()) && !"TIMER_STATE_CHANGED".equals(event.getPropertyName()) && !"TIMER_CONTENT_CHANGED".equals(event.getPropertyName())) {

                        if ("VIEWSETTINGS_CHANGED".equals(event.getPropertyName())) {

                            // A view settings change rebuilds everything. All cached adapters are
                            // dropped, and the adapters are detached from the current page and
                            // from its neighbors at currentPage-1 and currentPage+1. loadCurrent
                            // then forces new ones with the new settings.
                            this.refreshPages((Integer) null);
                            if (this.pager != null) {
                                if (this.pager != null && this.pager.findViewById(currentPage - 1) != null) {
                                    ((RecyclerView) this.pager.findViewById(currentPage - 1)).setAdapter((RecyclerView.Adapter) null);
                                }

                                if (this.findCurrentView() != null) {
                                    ((RecyclerView) this.findCurrentView()).setAdapter((RecyclerView.Adapter) null);
                                }

                                if (this.pager != null && this.pager.findViewById(currentPage + 1) != null) {
                                    ((RecyclerView) this.pager.findViewById(currentPage + 1)).setAdapter((RecyclerView.Adapter) null);
                                }

                                this.loadCurrent(true, true);
                            }
                        }
                    } else if (this.isFragmentClass(EpgFragment.class.getName())) {

                        activity.runOnUiThread(new androidx.core.content.res.a_2(this, event, 4));
                    }
                }
            }
        }

    }

    @Override
    @SuppressLint({"ResourceType"})
    public final void bindPage(View view, boolean forceUpdate, final int position, final boolean fromArrow) {

        view.getId();
        ServiceItem firstValidService = null;
        ServiceList bouquet = epgHost.getBouquet();
        // The page view's id doubles as the index of its service in the bouquet. When the id is
        // out of range, the first service is used, and when the bouquet is empty the service stays
        // null.
        if (bouquet.getServices().size() > view.getId()) {
            firstValidService = bouquet.getServices().get(view.getId());
        } else {
            bouquet = this.epgHost.getBouquet();
            if (bouquet.getServices().size() > 0) {
                firstValidService = this.epgHost.getBouquet().getServices().get(0);
            }
        }

        boolean useCards = Preferences.init(activity).getBoolean2("use_cardview", false);
        final int listItem = useCards ? R.layout.listitem_event_single_cards : R.layout.listitem_event_single;
        RecyclerView recyclerView = (RecyclerView) view;
        RecyclerView.Adapter adapter = recyclerView.getAdapter();

        ServiceList newBouquet = this.epgHost.getBouquet();
        ServiceList cachedBouquet = this.currentBouquet;
        // Bouquet changed: drop cached pages
        if (cachedBouquet != null  && !cachedBouquet.getReference().equals(newBouquet.getReference())) {
            refreshPages(null);
        }

        currentBouquet = newBouquet;

        // A view without an adapter reuses the cached one for its position unless an update is
        // forced, and the loading text is hidden because that adapter already has data.
        if (adapter == null && adapterCache.containsKey(position) && !forceUpdate) {
            adapter = (RecyclerView.Adapter) adapterCache.get(position);
            if (this.getLoadingView(position) != null) {
                this.getLoadingView(position).setVisibility(View.GONE);
            }
        }

        // A new adapter is built when none is found or an update is forced. An existing one is
        // refreshed in place instead, after the view saves its state.
        if (adapter == null || forceUpdate) {
            ServiceList bouquet1 = this.epgHost.getBouquet();
            Activity virtualContext = this.activity;
            EpgFragment host = this.epgHost;
            EventDiffCallback diffCallback = new EventDiffCallback();
            final EpgSingleAdapter2 newAdapter = new EpgSingleAdapter2(virtualContext, listItem, virtualContext, firstValidService, bouquet1, host, recyclerView, diffCallback, fromArrow, this, position);

            adapter = newAdapter;
            adapterCache.put(position, newAdapter);
        } else {
            ((StatefulRecyclerView) recyclerView).onSaveInstanceState();
            EpgSingleAdapter2 adapter2 = (EpgSingleAdapter2) adapter;
            adapter2.refreshAll();
            adapter2.reloadPage(this.epgHost.getBouquet(), firstValidService, fromArrow);
        }

        EpgSingleAdapter2 adapter22 = (EpgSingleAdapter2) adapter;

        this.addPage(adapter22, position);

        recyclerView.setLayoutManager(new StatefulLayoutManager(this.activity));
        recyclerView.setAdapter(adapter22);
        recyclerView.setHasFixedSize(false);
        recyclerView.setItemAnimator(null);

        this.setupFab(recyclerView, this.pager);

        // The card layout uses no dividers. The list layout adds a single divider only when none
        // is present, so that repeated binds of the same view do not stack dividers.
        if (Preferences.init(activity).getBoolean2("use_cardview", false)) {
            for (int i = 0; i < recyclerView.getItemDecorationCount(); i++) {
                recyclerView.removeItemDecorationAt(i);
            }
        } else if (recyclerView.getItemDecorationCount() == 0) {
            recyclerView.addItemDecoration(new DividerItemDecoration(recyclerView.getContext(), DividerItemDecoration.VERTICAL));
        }
    }

    @Override
    public final void loadPage(int position)
    {
        ServiceList bouquet = epgHost.getBouquet();
        // The selection is stored with the EPG_SINGLE_SERVICE_SELECTED name, the same name
        // propertyChange handles. A position past the end of the bouquet stores null.
        AppController.getInstance(activity).saveLocations(bouquet.getServices().size() > position ? bouquet.getServices().get(position) : null, "EPG_SINGLE_SERVICE_SELECTED");
    }

    /**
     * The instance index and the static currentPage are updated together. The static value is what
     * propertyChange, getCurrentPage and new instances read.
     */
    @Override
    public final void setPosition(int currentIndex) {
        this.currentIndex = currentIndex;
        currentPage = currentIndex;
    }

    @Override
    public final int getCurrentPage() {
        return currentPage;
    }

    @Override
    public final int getPageViewId() {
        return R.id.ListViewEPGSingle;
    }

    @Override
    public final int getLoadingViewId() {
        return R.id.textViewEPGSingleEmpty;
    }

    @Override
    public final boolean isPreloadEnabled() {
        return false;
    }

    public EpgSingleFragment(MainActivity activity, EpgFragment epgHost) {
        // The shared static currentPage is the starting page, so a new instance opens where the
        // last one stood. reset then sizes the page count before the instance registers for
        // AppController events.
        super(activity, epgHost, currentPage);
        this.epgHost = epgHost;
        this.reset();
        AppController.getInstance(activity).addListener((PropertyChangeListener) this);
    }

    @Override
    public final void reset() {

        ServiceList bouquet = epgHost.getBouquet();
        int count = bouquet.getServices().size();

        // The pager is notified only when the bouquet's service count differs from the stored
        // count.
        if (count != this.count) {
            this.count = count;
            notifyDataSetChanged();
        }
    }
}

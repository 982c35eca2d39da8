/*
 * Abstract base for the app's guide and list screens. It keeps scroll positions in a static map
 * keyed by view id and a name, caches the active bouquet and service and stores both in
 * preferences, and turns pull-to-refresh on only while the visible list is at its top. It also
 * starts outside searches (IMDb, YouTube, a movie app and a series app), streaming and zapping. It
 * opens the single-channel guide, event details and the timer editors by pushing the screen being
 * left onto MainActivity.backStack, setting MainActivity.currentFragment and replacing a
 * container. Subclasses supply the content view, current event, title, refresh and onFinishAction,
 * and most actions call onFinishAction when they are done. Nearly every method uses the static
 * mainActivity, so it has to be assigned before any of them runs.
 */
package app.datepicker;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.SearchManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Point;
import android.net.Uri;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import de.zenrotec.dreamepg.player.R;
import de.zenrotec.dreamepg.ui.CustomTitlePageIndicator;
import de.zenrotec.dreamepg.ui.StatefulLayoutManager;

import app.dialog.TranscodingDialog;

import app.epg.AppController;
import app.epg.DreamEpgConnection;

import app.epg.list.BaseEPGPagerAdapter;
import app.epg.list.EpgPage;
import app.epg.list.PageState;

import app.main.MainActivity;
import app.main.Preferences;

import app.model.EpgEvent;
import app.model.ServiceItem;
import app.model.ServiceList;

import app.data.EventDetailFragment;
import app.bouquet.BouquetDetailFragment;
import app.epg.search.SearchRequestDetailFragment;
import app.epg.now.EpgNowFragment;
import epg.timeline.TimelineFragment;
import app.epg.magazine.MagazineFragment;
import app.epg2.EpgFragment;
import app.epg2.EpgSingleFragment;

import app.autotimer.AutoTimer;
import app.autotimer.AutoTimerEditFragment;

import app.task.TaskManager;
import app.task.ZapTask;
import app.task.StreamRequest;

import app.timers.EditTimerFragment;
import app.timers.NavigationRequest;
import app.timers.TimerEntry;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class DreamFragment extends Fragment {

    /**
     * Scroll positions shared by all instances, keyed by view id plus "_" plus a name. For
     * example, id 2131 and name "ARD" give the key "2131_ARD". The value is the first visible row,
     * and because the map is static it outlives the views it describes.
     */
    public final static HashMap<String, Integer> positions = new HashMap<>();
    /**
     * Global "bouquet switched" flag. The first instance that calls getBouquet after it is set
     * clears it and reloads. Instances that call later keep their cached bouquet until it is
     * nulled.
     */
    public static boolean bouquetChanged;
    /**
     * Static activity reference used for preferences, AppController, dialogs and starting
     * activities throughout this class.
     */
    public static MainActivity mainActivity;
    /**
     * Last page fragment that getListAdapter returned from a pager. It is handed out again when no
     * pager page is available, so it may belong to another screen or be null.
     */
    public static EpgPage fallbackListAdapter;
    public CustomTitlePageIndicator pageIndicator;
    public SwipeRefreshLayout swipeRefresh;
    /**
     * Declared as PageState, but every use casts it to BaseEPGPagerAdapter. Whatever is assigned
     * here has to be that adapter, or those casts throw ClassCastException.
     */
    public PageState pageHost;
    public FloatingActionButton fab;
    public ServiceList bouquet;
    public ServiceItem service;
    /**
     * Tri-state cache: null means the preference has not been read yet. isSwipeRefreshEnabled
     * fills it on first use.
     */
    public Boolean swipeRefreshEnabled = null;

    /**
     * Pushes the screen being left. Callers pass MainActivity.currentFragment before they reassign
     * it, and only when there is none yet is the new fragment itself pushed.
     */
    public static void addToHistory(final DreamFragment oldFragment, final DreamFragment newFragment) {
        if (oldFragment == null) {
            MainActivity.backStack.add(newFragment);
        } else {
            MainActivity.backStack.add(oldFragment);
        }
    }

    /**
     * Builds the same "id_name" key that getPosition reads, so both sides must keep this format.
     */
    public static void putPosition(final int id, final int position, final String name) {
        positions.put(id + "_" + name, position);
    }

    /**
     * Stores the first visible row of a ListView, which may be partly visible, or the first
     * completely visible item of a RecyclerView. Any other view type is ignored. Views with a
     * negative id (no id) are skipped so nothing is keyed on a missing id. The RecyclerView branch
     * casts its layout manager to LinearLayoutManager, so any other manager throws.
     */
    @SuppressLint("ResourceType")
    public static void saveViewPosition(final View viewContent, final String name) {
        if (viewContent != null && viewContent.getId() >= 0) {
            if (viewContent instanceof ListView) {
                DreamFragment.putPosition(viewContent.getId(), ((ListView) viewContent).getFirstVisiblePosition(), name);
            } else if (viewContent instanceof RecyclerView) {
                // findFirstCompletelyVisibleItemPosition returns -1 when no item fits fully, and
                // that -1 is stored. It reads back the same as "no entry" from getPosition.
                DreamFragment.putPosition(viewContent.getId(), ((LinearLayoutManager) ((RecyclerView) viewContent).getLayoutManager()).findFirstCompletelyVisibleItemPosition(), name);
            }
        }
    }

    /**
     * Returns the stored row for the "id_name" key, or -1 when nothing was saved. Callers cannot
     * tell a stored -1 from a missing entry.
     */
    @SuppressWarnings("ConstantConditions")
    public static int getPosition(final int id, final String name) {
        if (positions.containsKey(id + "_" + name)) {
            // The containsKey check above means the unboxing here never meets a null value.
            return positions.get(id + "_" + name);
        } else {
            return -1;
        }

    }

    /**
     * www true picks the desktop IMDb find page, false the mobile one. The query is URL-encoded
     * before it is appended. Any failure, such as no activity able to view the URL, is swallowed
     * and nothing is shown.
     */
    public static void openImdbSearch(final String query, final boolean www) {
        String url2;
        if (www) {
            url2 = "http://www.imdb.com/find?q=";
        } else {
            url2 = "http://m.imdb.com/find?q=";
        }
        try {
            final Intent i = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url2 + DreamEpgConnection.urlEncode(query)));
            DreamFragment.mainActivity.startActivity(i);

        } catch (final Exception e) {
            // do nothing
        }
    }

    /**
     * Removes "Extended Cut" case-insensitively, then parentheses, turns underscores into spaces,
     * removes the letter groups mp4, mkv, mov and avi wherever they occur, and finally removes
     * dots. Trace for "Heat_(Extended Cut).mkv": "Heat_().mkv", "Heat_.mkv", "Heat .mkv", "Heat
     * .", "Heat ". The result is not trimmed. A null title is returned as null.
     */
    public static String cleanTitle(String title) {
        if (title != null) {
            title = title.replaceAll("(?i)Extended Cut", "").replace("(", "").replace(")", "").replace("_", " ").replaceAll("(?i)mp4", "").replaceAll("(?i)mkv", "").replaceAll("(?i)mov", "").replaceAll("(?i)avi", "").replace(".", "");
        }
        return title;
    }

    /**
     * Root view of the screen. showRefreshing and stopRefreshing search it for the swiperefresh
     * layout.
     */
    public abstract View getContentView();

    /**
     * Event that the IMDb, trailer, stream, zap and timer actions work on. When it is null, those
     * actions only call onFinishAction.
     */
    public abstract EpgEvent getCurrentEvent();

    public abstract List<EpgEvent> getEvents();

    public abstract String getTitle();

    /**
     * Reload hook. confirmUpdate calls it directly when no bouquet update needs to be confirmed.
     */
    public abstract void refresh();

    /**
     * Optional hook for subclasses; the base version does nothing.
     */
    public void onPageChanged(final int currentPage) {
    }

    public void onItemsChanged(final ArrayList<EpgEvent> events, final List<EpgEvent> originalEvents, final int position) {
    }

    /**
     * Called after each outside action and before each navigation so the subclass can end its
     * selection or action mode.
     */
    public abstract void onFinishAction();

    /**
     * The position of the page being shown is saved under its selected name before releaseAll
     * runs, and super runs last. Reversing these steps would save nothing, because the page views
     * would already be released.
     */
    @Override
    public void onDestroyView() {
        if (this.pageHost != null && ((BaseEPGPagerAdapter) this.pageHost).findCurrentView() != null && ((BaseEPGPagerAdapter) this.pageHost).getCurrentPageFragment() != null) {
            DreamFragment.saveViewPosition(((BaseEPGPagerAdapter) this.pageHost).findCurrentView(), ((BaseEPGPagerAdapter) this.pageHost).getCurrentPageFragment().getSelectedName());
        }
        if (this.pageHost != null) {
            ((BaseEPGPagerAdapter) this.pageHost).releaseAll();
        }
        super.onDestroyView();
    }

    /**
     * Page a pager opens on; subclasses override the default of 0.
     */
    public int getDefaultPageIndex() {
        return 0;
    }

    /**
     * Lazy: it reloads when nothing is cached or the global flag is set. The stored "active_bq" id
     * is looked up first, and the default bouquet is used when that id is unknown or empty. The
     * cached service is dropped so that getService reads the saved service of the new bouquet.
     */
    public ServiceList getBouquet() {
        if (bouquet == null || DreamFragment.bouquetChanged) {
            service = null;
            DreamFragment.bouquetChanged = false;
            final ServiceList activeBouquet = AppController.getInstance(mainActivity).findBouquetById(Preferences.init(mainActivity).getString2("active_bq", ""));
            if (activeBouquet == null) {
                bouquet = AppController.getInstance(mainActivity).getDefaultBouquet();
            } else {
                bouquet = activeBouquet;
            }
        }
        return bouquet;
    }

    /**
     * Persists the bouquet id as "active_bq", so it becomes the one every screen loads. A null
     * bouquet throws when its id is read. The cached service is not cleared, which is why
     * showSingleEpgView follows this call with setActiveService.
     */
    public final void setActiveBouquet(final ServiceList bouquet) {
        this.bouquet = bouquet;
        Preferences.init(mainActivity).setString("active_bq", this.bouquet.id);
    }

    /**
     * Forces the next getBouquet and getService calls to reload from preferences.
     */
    public final void clearCachedSelection() {
        bouquet = null;
        service = null;
    }

    /**
     * Does nothing without a root view or a swiperefresh layout in it. A pull gesture shows the
     * spinner and calls confirmUpdate, which asks before updating the bouquet on the now, timeline
     * and magazine screens and refreshes directly on the others. Scroll listeners enable pulling
     * only at the top of the list. The pager listener turns pulling off while the user swipes
     * between pages and checks it again once paging stops.
     */
    public final void setupScrolling(final View view, final View content, final ViewPager pager, final View indicatorOverlay) {
        if (view != null) {
            this.swipeRefresh = view.findViewById(R.id.swiperefresh);
            if (this.swipeRefresh != null) {
                this.swipeRefresh.setOnRefreshListener(() -> {
                    DreamFragment.this.swipeRefresh.setRefreshing(true);
                    DreamFragment.this.confirmUpdate(DreamFragment.this instanceof EpgNowFragment || DreamFragment.this instanceof TimelineFragment || DreamFragment.this instanceof MagazineFragment);
                });
            }
            // A RecyclerView gets an added listener. The ListView branch below uses
            // setOnScrollListener, which replaces any listener set earlier.
            if (this.swipeRefresh != null && content instanceof RecyclerView) {
                ((RecyclerView) content).addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(@NonNull final RecyclerView rv, final int dx, final int dy) {
                        // The layout manager is cast to StatefulLayoutManager here. The total item
                        // count is passed as the count, so only an empty adapter makes
                        // updateSwipeRefreshOnScroll skip.
                        final int firstVisiblePosition = ((StatefulLayoutManager) rv.getLayoutManager()).findFirstVisibleItemPosition();
                        final int countItem = rv.getLayoutManager().getItemCount();
                        updateSwipeRefreshOnScroll(content, indicatorOverlay, firstVisiblePosition, countItem);
                    }
                });
            }
            if (this.swipeRefresh != null && content instanceof ListView) {
                ((ListView) content).setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(final AbsListView absListView, final int i) {
                    }

                    @Override
                    public void onScroll(final AbsListView absListView, final int firstVisiblePosition, final int visibleItemCount, final int i) {
                        // The visible row count is passed here. It is 0 while the list shows no
                        // rows, and then nothing changes.
                        updateSwipeRefreshOnScroll(content, indicatorOverlay, firstVisiblePosition, visibleItemCount);
                    }
                });
            }
            if (pager != null && this.swipeRefresh != null) {
                pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(final int i, final float v, final int i2) {
                    }

                    @Override
                    public void onPageSelected(final int i) {
                    }

                    @Override
                    public void onPageScrollStateChanged(final int state) {
                        // Only when paging has settled is the new page's scroll state checked;
                        // dragging or settling disables pulling at once.
                        if (state == ViewPager.SCROLL_STATE_IDLE) {
                            DreamFragment.this.updateSwipeRefreshForPage(content);
                        } else {
                            DreamFragment.this.setSwipeRefreshing(false);
                        }
                    }
                });
            }
        }
    }

    /**
     * Acts only when content is the view of the page now shown; the two views are matched by id.
     * Pulling is enabled when the list cannot scroll up and its first visible position is at most
     * 0.
     */
    public final void updateSwipeRefreshForPage(final View content) {
        if (this.swipeRefresh != null && content != null && this.pageHost != null) {
            final View v2 = ((BaseEPGPagerAdapter) this.pageHost).findCurrentView();
            if (v2 != null && content.getId() == v2.getId()) {
                this.setSwipeRefreshing(!content.canScrollVertically(-1) && AppController.getFirstVisiblePosition2(content) <= 0);
            }
        }
    }

    public final void updateSwipeRefreshOnScroll(final View content, final View indicatorOverlay, final int firstVisiblePosition, final int visibleItemCount) {
        // A zero count leaves the pull state and overlay untouched, so an empty list keeps
        // whatever state it had.
        if (0 != visibleItemCount && this.pageHost != null) {
            final View v2 = ((BaseEPGPagerAdapter) this.pageHost).findCurrentView();
            // Scroll events from a page that is no longer current are ignored. This stops a page
            // scrolled off screen from switching the current page's pull state.
            if (v2 == null || content.getId() != v2.getId()) {
                // Old view, ignore
                return;
            }
            // Only at the very top (first row 0 and no room to scroll up) is pulling allowed and
            // the indicator overlay shown. Anywhere else both are turned off.
            if (firstVisiblePosition == 0 && !content.canScrollVertically(-1)) {
                this.setSwipeRefreshing(true);
                if (indicatorOverlay != null) {
                    indicatorOverlay.setVisibility(View.VISIBLE);
                }
            } else {
                this.setSwipeRefreshing(false);
                if (indicatorOverlay != null) {
                    indicatorOverlay.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Reads "check_swiperefresh" (default true) once per instance. A later change of that
     * preference is not seen until the fragment is recreated.
     */
    public final boolean isSwipeRefreshEnabled() {
        if (this.swipeRefreshEnabled == null) {
            this.swipeRefreshEnabled = Preferences.init(mainActivity).getBoolean2("check_swiperefresh", true);
        }
        return this.swipeRefreshEnabled;
    }

    /**
     * The layout ends up enabled only when both the argument and the preference are true. For
     * example, enabled true with the preference false calls setEnabled(false). When enabling, a
     * spinner that is still running is stopped first. Disabling leaves a running spinner as it is.
     */
    public final void setSwipeRefreshing(final boolean enabled) {
        if (this.swipeRefresh != null) {
            if (enabled && this.isSwipeRefreshEnabled()) {
                // Stop a running refresh before enabling
                if (this.swipeRefresh != null && this.swipeRefresh.isRefreshing()) {
                    if (this.swipeRefresh != null) {
                        this.swipeRefresh.setRefreshing(false);
                    }
                }
            }
            this.swipeRefresh.setEnabled(enabled && this.isSwipeRefreshEnabled());
        }
    }

    public final void setPageIndicator(final CustomTitlePageIndicator indicator) {
        this.pageIndicator = indicator;
        // The indicator switches to its tablet mode on screens of 7 inches or more. indicator must
        // not be null.
        indicator.setTablet(AppController.getScreenSizeInch(mainActivity) >= 7.0);
    }

    /**
     * The service ref is stored under the key bouquet id plus "_active_svc", and a null service
     * removes that key. getBouquet is called here, so this may load the bouquet first.
     */
    public final void setActiveService(final ServiceItem service) {
        this.service = service;
        if (service == null) {
            Preferences.init(mainActivity).remove(this.getBouquet().id + "_active_svc");
        } else {
            Preferences.init(mainActivity).setString(this.getBouquet().id + "_active_svc", service.getRef());
        }
    }

    /**
     * When a timer overlaps the event, the timer's own event is returned so edits act on that
     * timer. Otherwise the call is logged and the given event is returned unchanged.
     */
    public final EpgEvent resolveTimerEvent(final EpgEvent event) {
        //Resolve timer if available
        TimerEntry timer = AppController.getInstance(DreamFragment.mainActivity).findOverlappingTimer(event);

        if (timer != null) {
            return timer.toTimer();
        } else {
            AppController.log("Fallback because no timer event was found for: " + this.getBouquet().name, false, false, false);
        }
        return event;
    }

    /**
     * Builds a new list of the same size and order, with each event replaced by its overlapping
     * timer event where one exists. A null list throws.
     */
    public final ArrayList<EpgEvent> resolveEvents(final List<EpgEvent> events) {
        final ArrayList<EpgEvent> newEvents = new ArrayList<>();
        for (final EpgEvent event : events) {
            newEvents.add(resolveTimerEvent(event));
        }
        return newEvents;

    }

    /**
     * Lazy lookup of the service saved for the current bouquet, by name or ref. When no bouquet
     * exists, the key prefix "X" is used. If no saved service matches, the first playable service
     * of the bouquet is taken.
     */
    public final ServiceItem getService() {
        if (this.service == null) {
            ServiceItem activeService = AppController.getInstance(mainActivity).findServiceByNameOrRef(this.getBouquet(),
                    Preferences.init(DreamFragment.mainActivity).getString2((this.getBouquet() != null ? this.getBouquet().id : "X") + "_active_svc", ""));
            // Fall back to the first playable service
            if (activeService == null && this.getBouquet() != null && this.getBouquet().getServices() != null && this.getBouquet().getServices().size() > 0) {
                final ServiceList currentBouquet = this.getBouquet();
                currentBouquet.getServices();
                // When the bouquet has services but none is playable, the cached service stays
                // null and the lookup runs again on the next call.
                if (currentBouquet.playableServices.size() > 0) {
                    final ServiceList firstBouquet = this.getBouquet();
                    firstBouquet.getServices();
                    activeService = firstBouquet.playableServices.get(0);
                }
            }
            this.service = activeService;
        }
        return this.service;
    }


    /**
     * Prefers the current pager page and records it as the static fallback. Without a pager page,
     * the last recorded adapter is returned, which may come from another screen or be null. Both
     * cases are logged.
     */
    public EpgPage getListAdapter(final EpgEvent currentEvent) {
        if (pageHost != null && ((BaseEPGPagerAdapter) pageHost).getCurrentPageFragment() != null) {
            AppController.log("getUsedListAdapter for pageIndex " + this.pageHost.getCurrentPage(), false, false, false);
            // Remember as fallback adapter
            DreamFragment.fallbackListAdapter = ((BaseEPGPagerAdapter) pageHost).getCurrentPageFragment();
            return ((BaseEPGPagerAdapter) pageHost).getCurrentPageFragment();
        }
        // The log shows the fallback list's view id, or "null", and the current page index when a
        // pager exists.
        AppController.log("!!! getUsedListAdapter fallbackListAdapter " + (DreamFragment.fallbackListAdapter != null && DreamFragment.fallbackListAdapter.getListView() != null ? (Object) Integer.valueOf(DreamFragment.fallbackListAdapter.getListView().getId()) : "null") + " " + (this.pageHost != null ? (Object) Integer.valueOf(this.pageHost.getCurrentPage()) : ""), false, false, false);
        return DreamFragment.fallbackListAdapter;

    }

    public final PageState getPageSource() {
        return this.pageHost;
    }

    public final void confirmUpdate(final boolean autoReload) {
        // With autoReload, the user is asked before the active bouquet is updated. The Yes, No and
        // dismiss listeners all get this fragment, and Yes also gets the bouquet. Without
        // autoReload, refresh runs at once.
        if (autoReload) {
            final ServiceList currentBouquet = this.getBouquet();
            // Without a bouquet nothing at all happens: no dialog and no refresh.
            if (currentBouquet != null) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(DreamFragment.mainActivity, AppController.getInstance(DreamFragment.mainActivity).getDialogTheme2());
                builder.setTitle(R.string.update_bq_title);
                builder.setMessage(MessageFormat.format(this.getString(R.string.update_bq_msg), currentBouquet.name));
                builder.setPositiveButton(R.string.yes, new UpdateClickListener(this, currentBouquet));
                builder.setNegativeButton(R.string.no, new RefreshClickListener(this));
                builder.setOnDismissListener(new OwnerDismissListener(this));
                // A failing show, for example when the activity window is already gone, is
                // swallowed.
                try {
                    final Dialog dialog = builder.create();
                    dialog.show();
                } catch (final Exception e) {
                    // do nothing
                }
            }
        } else {
            this.refresh();
        }
    }

    public final void openImdbApp() {
        if (this.getCurrentEvent() != null) {
            // "imdb_app" picks the target: "0" means the IMDb app, "1" the desktop site and any
            // other value the mobile site. Legacy devices are forced to "1". Example: "2" leads to
            // the final branch with www false, which opens m.imdb.com.
            String imdbApp = Preferences.getInstance().getString2("imdb_app", "0");
            if (AppController.getInstance(DreamFragment.mainActivity).isLegacyDevice()) {
                imdbApp = "1";
            }
            String query = AppController.stripEpisodeInfo(this.getCurrentEvent().getName());
            // A name that is blank after episode info is stripped falls back to the stripped
            // description.
            if (query == null || query.trim().length() == 0) {
                query = AppController.stripEpisodeInfo(this.getCurrentEvent().getDescription());
            }
            if ("0".equals(imdbApp)) {
                // Two app packages are tried in order. The app link is built from cleanTitle of
                // the raw event name, not from the query. If the app cannot be started, the mobile
                // site search with the query is opened instead. When neither package is installed,
                // a dialog says so.
                if (AppController.getInstance(DreamFragment.mainActivity).isPackageInstalled("com.imdb.mobile")) {
                    try {
                        final Uri uri = Uri.parse("imdb:///find?s=tt&q=" + DreamFragment.cleanTitle(this.getCurrentEvent().getName()));
                        final Intent i = new Intent(android.content.Intent.ACTION_VIEW, uri);
                        DreamFragment.mainActivity.startActivity(i);
                    } catch (final Exception e) {
                        AppController.logException("IMDb", e);
                        DreamFragment.openImdbSearch(query, false);
                    }
                } else if (AppController.getInstance(DreamFragment.mainActivity).isPackageInstalled("com.imdb.mobile.kindle")) {
                    try {
                        final Uri uri = Uri.parse("imdb:///find?s=tt&q=" + DreamFragment.cleanTitle(this.getCurrentEvent().getName()));
                        final Intent i = new Intent(android.content.Intent.ACTION_VIEW, uri);
                        DreamFragment.mainActivity.startActivity(i);
                    } catch (final Exception e2) {
                        DreamFragment.openImdbSearch(query, false);
                    }
                } else {
                    // Shown when neither IMDb app is installed. It has only a Close button, and a
                    // failing show is swallowed.
                    final AlertDialog.Builder builder = new AlertDialog.Builder(DreamFragment.mainActivity, AppController.getInstance(DreamFragment.mainActivity).getDialogTheme2());
                    builder.setTitle(R.string.app_not_installed_title);
                    builder.setMessage(R.string.app_not_installed_imdb);
                    // Add the buttons
                    builder.setPositiveButton(R.string.close, null);
                    final Dialog dialog = builder.create();
                    try {
                        dialog.show();
                    } catch (final Exception e) {
                        // do nothing
                    }
                }
            } else {
                boolean www = "1".equals(imdbApp);
                DreamFragment.openImdbSearch(query, www);
            }
        }
        // Runs even without a current event, so the selection always ends.
        onFinishAction();
    }

    public final void openMovieMate() {
        // Searches the movie app with the cleaned query. When either of its two packages is
        // installed, the search intent is first resolved with queryIntentActivities, so nothing
        // happens if no activity accepts it, instead of an exception being thrown. When neither is
        // installed, a dialog offers a Google Play link.
        if (this.getCurrentEvent() != null) {
            String query = AppController.stripEpisodeInfo(this.getCurrentEvent().getName());
            if (query == null || query.trim().length() == 0) {
                query = AppController.stripEpisodeInfo(this.getCurrentEvent().getDescription());
            }
            if (AppController.getInstance(DreamFragment.mainActivity).isPackageInstalled("com.moviematepro") || AppController.getInstance(DreamFragment.mainActivity).isPackageInstalled("com.moviematelite")) {
                final Intent intent = new Intent("com.moviemate.action.SEARCH");
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.putExtra(SearchManager.QUERY, DreamFragment.cleanTitle(query));
                final PackageManager pm = DreamFragment.mainActivity.getPackageManager();
                final List<ResolveInfo> activities = pm.queryIntentActivities(intent, 0); //resulting list of activities that can take intent
                final boolean moviemate = activities.size() > 0;  //true if there's at least one activity for intent
                if (moviemate) {
                    DreamFragment.mainActivity.startActivity(intent);
                }
            } else {
                final AlertDialog.Builder builder = new AlertDialog.Builder(DreamFragment.mainActivity, AppController.getInstance(DreamFragment.mainActivity).getDialogTheme2());
                builder.setTitle(R.string.app_not_installed_title);
                builder.setMessage(R.string.app_not_installed_moviemate);
                // Add the buttons
                builder.setPositiveButton(R.string.close, null);
                // The store link opens with a view intent, and a failure, such as no store
                // activity, is swallowed.
                builder.setNeutralButton("Google Play", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int id) {
                        try {
                            final Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=com.moviematelite"));
                            DreamFragment.mainActivity.startActivity(intent);
                        } catch (final Exception e) {
                            // do nothing
                        }

                    }
                });
                final Dialog dialog = builder.create();
                try {
                    dialog.show();
                } catch (final Exception e) {
                    // do nothing
                }
            }
        }
        onFinishAction();

    }

    public final void openSeriesMate() {
        // Same flow as openMovieMate, for the series app, which has a single package and its own
        // search action.
        if (this.getCurrentEvent() != null) {
            String query = AppController.stripEpisodeInfo(this.getCurrentEvent().getName());
            if (query == null || query.trim().length() == 0) {
                query = AppController.stripEpisodeInfo(this.getCurrentEvent().getDescription());
            }
            if (AppController.getInstance(DreamFragment.mainActivity).isPackageInstalled("com.tgomews.seriesmate")) {
                final Intent intent = new Intent("com.seriesmate.action.SEARCH");
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.putExtra(SearchManager.QUERY, DreamFragment.cleanTitle(query));
                final PackageManager pm = DreamFragment.mainActivity.getPackageManager();
                final List<ResolveInfo> activities = pm.queryIntentActivities(intent, 0); //resulting list of activities that can take intent
                final boolean seriesmate = activities.size() > 0;  //true if there's at least one activity for intent
                if (seriesmate) {
                    DreamFragment.mainActivity.startActivity(intent);
                }
            } else {
                final AlertDialog.Builder builder = new AlertDialog.Builder(DreamFragment.mainActivity, AppController.getInstance(DreamFragment.mainActivity).getDialogTheme2());
                builder.setTitle(R.string.app_not_installed_title);
                builder.setMessage(R.string.app_not_installed_seriesmate);
                // Add the buttons
                builder.setPositiveButton(R.string.close, null);
                // Store link for the series app; a failure is swallowed.
                builder.setNeutralButton("Google Play", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int id) {
                        try {
                            final Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=com.tgomews.seriesmate"));
                            DreamFragment.mainActivity.startActivity(intent);
                        } catch (final Exception e) {
                            // do nothing
                        }

                    }
                });
                final Dialog dialog = builder.create();
                try {
                    dialog.show();
                } catch (final Exception e) {
                    // do nothing
                }
            }
        }
        onFinishAction();
    }

    /**
     * "youtube_app" picks the target: "0" means the YouTube app, "1" the desktop site and any
     * other value the mobile site. Legacy devices are forced to "1". The cleaned title gets "
     * Trailer" appended, so "Heat" becomes "Heat Trailer". A null query skips straight to
     * onFinishAction.
     */
    public final void openYouTubeTrailer() {
        if (this.getCurrentEvent() != null) {
            String youTubeApp = Preferences.getInstance().getString2("youtube_app", "0");
            if (AppController.getInstance(DreamFragment.mainActivity).isLegacyDevice()) {
                youTubeApp = "1";
            }
            String query = AppController.stripEpisodeInfo(this.getCurrentEvent().getName());
            if (query == null || query.trim().length() == 0) {
                query = AppController.stripEpisodeInfo(this.getCurrentEvent().getDescription());
            }
            if (query != null) {
                query = DreamFragment.cleanTitle(query);
                query += " Trailer";
                if ("0".equals(youTubeApp)) {
                    try {
                        // Either app package counts as installed, but the search intent is always
                        // aimed at the Google YouTube package. If starting it throws, the catch
                        // below opens the mobile site search.
                        if (AppController.getInstance(DreamFragment.mainActivity).isPackageInstalled("com.google.android.youtube") || AppController.getInstance(DreamFragment.mainActivity).isPackageInstalled("com.amazon.youtube_apk")) {
                            final Intent viewIntent = new Intent("android.intent.action.SEARCH");
                            viewIntent.setPackage("com.google.android.youtube");
                            viewIntent.putExtra(SearchManager.QUERY, query);
                            viewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            DreamFragment.mainActivity.startActivity(viewIntent);
                        } else {
                            final AlertDialog.Builder builder = new AlertDialog.Builder(DreamFragment.mainActivity, AppController.getInstance(DreamFragment.mainActivity).getDialogTheme2());
                            builder.setTitle(R.string.app_not_installed_title);
                            builder.setMessage(R.string.app_not_installed_youtube);
                            // Add the buttons
                            builder.setPositiveButton(R.string.close, null);
                            final Dialog dialog = builder.create();
                            try {
                                dialog.show();
                            } catch (final Exception e) {
                                // do nothing
                            }
                        }
                    } catch (final Exception e4) {
                        // Mobile web search used when the app route throws; a second failure is
                        // swallowed.
                        try {
                            final Intent i = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("http://m.youtube.com/results?q=" + DreamEpgConnection.urlEncode(query)));
                            DreamFragment.mainActivity.startActivity(i);
                        } catch (final Exception e2) {
                            // do nothing
                        }
                    }
                } else {
                    String url = null;
                    // "1" uses the desktop results page; any other value apart from "0" uses the
                    // mobile one.
                    if ("1".equals(youTubeApp)) {
                        url = "http://www.youtube.com/results?q=";
                    } else {
                        url = "http://m.youtube.com/results?q=";
                    }
                    try {
                        final Intent i = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url + DreamEpgConnection.urlEncode(query)));
                        DreamFragment.mainActivity.startActivity(i);
                    } catch (final Exception e2) {
                        // do nothing
                    }
                }
            }
        }
        onFinishAction();
    }

    /**
     * Streams a whole service through AppController. EpgFragment screens use their own selected
     * service, and other screens use the service of the current event. Nothing is streamed when
     * neither is available, and onFinishAction still runs.
     */
    public final void openEpgInfo() {
        if (this instanceof EpgFragment) {
            AppController.getInstance(DreamFragment.mainActivity).streamService(this.getService(), DreamFragment.mainActivity);
        } else if (this.getCurrentEvent() != null) {
            AppController.getInstance(DreamFragment.mainActivity).streamService(this.getCurrentEvent().getService(), DreamFragment.mainActivity);
        }
        onFinishAction();
    }

    /**
     * Streams the current event's file path. With transcoding on and the "transcoding_behaviour"
     * preference equal to 1, a dialog takes over the choice and is filled through its public
     * fields. Otherwise a StreamRequest task is queued, with the transcoding flag passed as true
     * or false.
     */
    public final void streamCurrent() {
        if (this.getCurrentEvent() != null) {
            final String file = this.getCurrentEvent().filePath;
            final String streamName = this.getCurrentEvent().getName();
            final boolean isTranscoding = Preferences.init(DreamFragment.mainActivity).getBoolean2("transcoding_enabled", false);
            if (isTranscoding && (1 == Preferences.init(DreamFragment.mainActivity).getInt2(0, "transcoding_behaviour"))) {
                // The dialog reads activity, file, name and source event from these fields, so
                // they are set before show.
                final TranscodingDialog transDialog = new TranscodingDialog();
                transDialog.activity = DreamFragment.mainActivity;
                transDialog.filePath = file;
                transDialog.streamName = streamName;
                transDialog.playbackSource = this.getCurrentEvent();
                try {
                    transDialog.show(DreamFragment.mainActivity.getFragmentManager(), "fragment_transcoding_dialog");
                } catch (final Exception e) {
                    // do nothing
                }
            } else if (isTranscoding) {
                // Call media player task
                TaskManager.getInstance(DreamFragment.mainActivity).addTask(new StreamRequest("Stream file", file, true, streamName, this.getCurrentEvent()));
            } else {
                // Call media player task
                TaskManager.getInstance(DreamFragment.mainActivity).addTask(new StreamRequest("Stream file", file, false, streamName, this.getCurrentEvent()));
            }
        }
        onFinishAction();
    }

    /**
     * True only when a pager exists and reports itself enabled.
     */
    public final boolean isPageReady() {
        return this.pageHost != null && this.pageHost.isEnabled();
    }


    /**
     * Posts to the UI thread, so it can be called from background work. A missing indicator is
     * ignored when the post runs.
     */
    public void invalidateIndicator() {
        DreamFragment.mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (DreamFragment.this.pageIndicator != null) {
                    DreamFragment.this.pageIndicator.invalidate();
                }
            }
        });
    }

    /**
     * Queues a ZapTask for the service: the fragment's own service on EpgFragment screens, and the
     * current event's service elsewhere. The task title falls back to "Zap to " with an empty
     * name.
     */
    public final void zapToCurrent() {
        if (this instanceof EpgFragment) {
            TaskManager.getInstance(DreamFragment.mainActivity).addTask(new ZapTask("Zap to " + (this.getService() != null ? this.getService().serviceName : ""), 2, this.getService(), true));
        } else if (this.getCurrentEvent() != null) {
            TaskManager.getInstance(DreamFragment.mainActivity).addTask(new ZapTask("Zap to " + (this.getCurrentEvent().getService() != null ? this.getCurrentEvent().getService().serviceName : ""), 2, this.getCurrentEvent().getService(), true));
        }
        onFinishAction();
    }

    /**
     * Starts the spinner in this fragment's own content view; nothing happens when that view or
     * the layout is missing.
     */
    public final void showRefreshing() {
        if (this.getContentView() != null) {
            final SwipeRefreshLayout engagementRefreshLayout = this.getContentView().findViewById(R.id.swiperefresh);
            if (engagementRefreshLayout != null) {
                engagementRefreshLayout.setRefreshing(true);
            }
        }
    }

    /**
     * The activity's current fragment's view is preferred over this fragment's view. A refresh
     * that ends on a screen no longer shown then stops the spinner on the screen the user sees.
     */
    public final void stopRefreshing() {
        View contentView = this.getContentView();
        if (DreamFragment.mainActivity != null && DreamFragment.mainActivity.findCurrentFragment(false) != null) {
            contentView = DreamFragment.mainActivity.findCurrentFragment(false).getContentView();
        }
        if (contentView != null) {
            final SwipeRefreshLayout engagementRefreshLayout = contentView.findViewById(R.id.swiperefresh);
            if (engagementRefreshLayout != null) {
                engagementRefreshLayout.setRefreshing(false);
            }
        }
    }

    /**
     * Compares class names, so any instance of the same class counts as current.
     * EventDetailFragment and its subclasses always count as current, and so does any fragment
     * while no activity is set.
     */
    public final boolean isCurrentFragment() {
        boolean currentFragment = true;
        if (DreamFragment.mainActivity != null) {
            final DreamFragment df = DreamFragment.mainActivity.findCurrentFragment(false);
            if (df != null && !df.getClass().getName().equals(this.getClass().getName()) && !(this instanceof EventDetailFragment)) {
                currentFragment = false;
            }
        }

        return currentFragment;
    }

    /**
     * Saves the current page's list view under its selected name; nothing is saved when there is
     * no pager, page or list.
     */
    public void saveCurrentPosition() {
        if (this.pageHost != null && ((BaseEPGPagerAdapter) this.pageHost).getCurrentPageFragment() != null && ((BaseEPGPagerAdapter) this.pageHost).getCurrentPageFragment().getListView() != null) {
            DreamFragment.saveViewPosition(((BaseEPGPagerAdapter) this.pageHost).getCurrentPageFragment().getListView(), ((BaseEPGPagerAdapter) this.pageHost).getCurrentPageFragment().getSelectedName());
        }
    }

    /**
     * Called before a stream starts from this screen's list: the list position is kept for the
     * return from the player, and the selection is dropped.
     */
    public final void prepareForPlayback() {
        saveCurrentPosition();
        onFinishAction();
    }

    /**
     * Passes no view or name, so no scroll position is saved before the guide opens.
     */
    public void openSingleEpgView() {
        if (this.getCurrentEvent() != null) {
            this.showSingleEpgView(DreamFragment.mainActivity, this.getBouquet(), this.getCurrentEvent().getService(), null, null);
        }
    }

    /**
     * Opens a new EpgFragment for the given bouquet and service in the main container and adds it
     * to the back stack. Verbose mode clears the single-guide adapter cache first. The menu item
     * selected is 2 or 1, depending on hdIconEnabled. Any exception is logged and the method
     * returns.
     */
    @SuppressLint("ResourceType")
    public final void showSingleEpgView(final Activity activity, final ServiceList bouquet, final ServiceItem service, final View viewContent, final String name) {
        try {
            if (AppController.getInstance(activity).isVerboseActive()) {
                EpgSingleFragment.adapterCache.clear();
            }
            ((MainActivity) activity).selectMenuItem(AppController.getInstance(DreamFragment.mainActivity).hdIconEnabled ? 2 : 1, false, false);

            // A static page index, reset so the new guide opens on its first page.
            EpgFragment.pageIndex = 0;
            if (viewContent != null && viewContent.getId() >= 0) {
                // The row is saved before onFinishAction, so the position is taken before the
                // subclass clears its state.
                DreamFragment.putPosition(viewContent.getId(), AppController.getInstance(activity).getFirstVisiblePosition2(viewContent), name);
            }
            this.onFinishAction();

            final FragmentManager fm = activity.getFragmentManager();
            final FragmentTransaction ft = fm.beginTransaction();
            final EpgFragment epgFragment = new EpgFragment();
            // Both setters write preferences, so the chosen bouquet and service become the active
            // ones for every screen.
            epgFragment.setActiveBouquet(bouquet);
            epgFragment.setActiveService(service);
            // The history push reads MainActivity.currentFragment before it is reassigned on the
            // next line. Swapping the two lines would push the new guide instead of the screen
            // being left.
            DreamFragment.addToHistory(MainActivity.currentFragment, this);
            MainActivity.currentFragment = epgFragment;
            AppController.log("Fragment replace with: " + epgFragment.toString(), false, false, false);
            ft.replace(R.id.fragmentContainer, epgFragment, "EPG_SINGLE");
            ft.addToBackStack(null);
            ft.commit();
            DreamFragment.mainActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            DreamFragment.mainActivity.getSupportActionBar().setTitle(epgFragment.getTitle());
        } catch (final Exception e) {
            AppController.log("ERROR: DreamFragment.showSingleEPGView: " + e.toString(), false, false, false);
        }

    }

    /**
     * Shows event details in one of three layouts. When a detail pane exists and a search-request
     * detail is showing, that detail is first replaced by a plain event detail. In a two-pane
     * layout, an event detail that is already current is updated in place; otherwise a new one
     * fills the detail pane. Without a detail pane, a new detail replaces the main container.
     * srSearch and setBouquet choose the detail subclass, in that order.
     */
    @SuppressLint("ResourceType")
    public void showDetailEpgView(final Activity activity, final EpgEvent currentEvent, final View viewContent, final String name, final boolean srSearch, final boolean setBouquet) {
        try {
            // Reset saved position
            EpgNowFragment.savedItemPosition = -1;
            ((MainActivity) activity).drawerToggle.setDrawerIndicatorEnabled(false);
            // Same position saving as saveViewPosition, done before any fragment is replaced.
            if (viewContent != null && viewContent.getId() >= 0) {
                if (viewContent instanceof ListView) {
                    DreamFragment.putPosition(viewContent.getId(), ((ListView) viewContent).getFirstVisiblePosition(), name);
                } else if (viewContent instanceof RecyclerView) {
                    DreamFragment.putPosition(viewContent.getId(), ((LinearLayoutManager) ((RecyclerView) viewContent).getLayoutManager()).findFirstCompletelyVisibleItemPosition(), name);
                }
            }

            View fragmentDetail = activity.findViewById(R.id.fragmentDetail);
            // The new detail becomes currentFragment, so the two-pane check below then updates it
            // in place rather than adding a second one.
            if (fragmentDetail != null && MainActivity.currentFragment instanceof SearchRequestDetailFragment) {
                final FragmentManager fm1 = activity.getFragmentManager();
                final FragmentTransaction ft1 = fm1.beginTransaction();
                final EventDetailFragment sheetFragment = new EventDetailFragment();
                DreamFragment.addToHistory(MainActivity.currentFragment, this);
                MainActivity.currentFragment = sheetFragment;
                AppController.log("Fragment replace with: " + sheetFragment.toString(), false, false, false);
                // Replace fragment
                ft1.replace(R.id.fragmentContainer, sheetFragment, "LIST_DETAIL");
                // Add history
                ft1.addToBackStack(null);
                // Commit
                ft1.commit();

                // Set title
                if (activity instanceof AppCompatActivity) {
                    ((AppCompatActivity) activity).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                    ((AppCompatActivity) activity).getSupportActionBar().setTitle(sheetFragment.getTitle());
                }
                activity.invalidateOptionsMenu();
            }

            // Two-pane layout: the separator is shown and the selection is stored under
            // "EVENT_SELECTED".
            if (activity.findViewById(R.id.fragmentDetail) != null) {
                this.onFinishAction();

                activity.findViewById(R.id.separatorview).setVisibility(View.VISIBLE);
                // Store action
                AppController.getInstance(activity).saveLocations(currentEvent, "EVENT_SELECTED");

                // Reuse path: the existing detail gets the new event, running state and list
                // adapter, then redraws.
                if (MainActivity.currentFragment instanceof EventDetailFragment) {
                    ((EventDetailFragment) MainActivity.currentFragment).updateSheetHeight();
                    ((EventDetailFragment) MainActivity.currentFragment).setRunning(currentEvent != null && currentEvent.isRunning());
                    ((EventDetailFragment) MainActivity.currentFragment).setEvent(currentEvent);
                    ((EventDetailFragment) MainActivity.currentFragment).isLoaded = true;
                    ((EventDetailFragment) MainActivity.currentFragment).setListAdapter(this.getListAdapter(currentEvent), this instanceof TimelineFragment || this instanceof MagazineFragment);
                    ((EventDetailFragment) MainActivity.currentFragment).refreshView();
                } else {
                    final FragmentManager fm = activity.getFragmentManager();
                    final FragmentTransaction ft = fm.beginTransaction();
                    // A fragment tagged "DETAIL" is reused when found; otherwise a new one of the
                    // type chosen by the two flags is created.
                    EventDetailFragment sheetFragment = (EventDetailFragment) activity.getFragmentManager().findFragmentByTag("DETAIL");
                    if (sheetFragment == null) {
                        if (srSearch) {
                            sheetFragment = new SearchRequestDetailFragment();
                        } else if (setBouquet) {
                            sheetFragment = new BouquetDetailFragment();
                        } else {
                            sheetFragment = new EventDetailFragment();
                        }
                    }
                    // In the two-pane case, isLoaded is set to true before the event is passed.
                    sheetFragment.updateSheetHeight();
                    sheetFragment.setRunning(currentEvent != null && currentEvent.isRunning());
                    sheetFragment.isLoaded = true;
                    sheetFragment.setEvent(currentEvent);
                    sheetFragment.setListAdapter(this.getListAdapter(currentEvent), this instanceof TimelineFragment || this instanceof MagazineFragment);
                    DreamFragment.addToHistory(MainActivity.currentFragment, this);
                    MainActivity.currentFragment = sheetFragment;
                    AppController.log("Fragment replace with: " + sheetFragment.toString(), false, false, false);
                    ft.replace(R.id.fragmentDetail, sheetFragment, "LIST_DETAIL");

                    // The detail pane gets half the screen width and the full height. For example,
                    // a 1920x1200 screen gives a pane of 960x1200.
                    Point size = AppController.getInstance(activity).getScreenSize(activity);
                    FrameLayout fl = activity.findViewById(R.id.fragmentDetail);
                    int width = (int) (size.x / 2);
                    int height = size.y;
                    LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(
                            width,
                            height);
                    fl.setLayoutParams(parms);

                    // Marks the detail pane as in use. The two timer editors clear it when they
                    // collapse the pane.
                    MainActivity.busy = true;

                    // Add history
                    ft.addToBackStack(null);
                    // Commit
                    ft.commit();

                    // Set title
                    if (activity instanceof AppCompatActivity) {
                        ((AppCompatActivity) activity).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                        ((AppCompatActivity) activity).getSupportActionBar().setTitle(sheetFragment.getTitle());
                    }
                }
                activity.invalidateOptionsMenu();
            } else {
                // Single-pane layout: a new detail always replaces the main list, and its isLoaded
                // flag starts false.
                this.onFinishAction();

                final FragmentManager fm = activity.getFragmentManager();
                final FragmentTransaction ft = fm.beginTransaction();
                final EventDetailFragment sheetFragment;
                if (srSearch) {
                    sheetFragment = new SearchRequestDetailFragment();
                } else if (setBouquet) {
                    sheetFragment = new BouquetDetailFragment();
                } else {
                    sheetFragment = new EventDetailFragment();
                }

                sheetFragment.updateSheetHeight();
                sheetFragment.isLoaded = false;
                sheetFragment.setEvent(currentEvent);
                sheetFragment.setListAdapter(this.getListAdapter(currentEvent), this instanceof TimelineFragment || this instanceof MagazineFragment);
                sheetFragment.setRunning(currentEvent != null && currentEvent.isRunning());
                DreamFragment.addToHistory(MainActivity.currentFragment, this);
                MainActivity.currentFragment = sheetFragment;
                AppController.log("Fragment replace with: " + sheetFragment.toString(), false, false, false);
                // Replace fragment
                ft.replace(R.id.fragmentContainer, sheetFragment, "LIST_DETAIL");
                // Add history
                ft.addToBackStack(null);
                // Commit
                ft.commit();

                // Set title
                if (activity instanceof AppCompatActivity) {
                    ((AppCompatActivity) activity).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                    ((AppCompatActivity) activity).getSupportActionBar().setTitle(sheetFragment.getTitle());
                }
                activity.invalidateOptionsMenu();
            }

            // Only calls that came from a list view may show the multi-select help, and only while
            // alarms are not disabled.
            if (viewContent != null) {
                if (!AppController.getInstance(DreamFragment.mainActivity).alarmsDisabled) {
                    AppController.getInstance(DreamFragment.mainActivity).showHelpOnce(4, DreamFragment.mainActivity, R.string.help_multi_select);
                }
            }
        } catch (final Exception e) {
            AppController.log("ERROR: DreamFragment.showDetailEPGView " + e.toString(), false, false, false);
        }
    }

    /**
     * Opens the auto-timer editor in the main container. A null fav becomes a new default
     * AutoTimer. The editor takes its data from static fields, so these are set before the
     * transaction. Any exception is logged and the method returns.
     */
    public final void showAutoTimerEditor(final Activity activity, AutoTimer fav, final boolean newTimer, final boolean isTemplate) {
        try {
            final FragmentManager fm = activity.getFragmentManager();
            final FragmentTransaction ft = fm.beginTransaction();
            if (fav == null) {
                fav = new AutoTimer();
            }
            final AutoTimerEditFragment editFragment = new AutoTimerEditFragment();
            // Two AutoTimer objects are built from fav with its copy constructor, one assigned to
            // autoTimer and one to template.
            AutoTimerEditFragment.autoTimer = new AutoTimer(fav);
            AutoTimerEditFragment.template = new AutoTimer(fav);
            AutoTimerEditFragment.newEntry = newTimer;
            editFragment.isTemplate = isTemplate;
            // A failing onFinishAction is swallowed so the editor still opens.
            try {
                this.onFinishAction();
            } catch (final Exception e) {
                // do nothing
            }
            DreamFragment.addToHistory(MainActivity.currentFragment, this);
            MainActivity.currentFragment = editFragment;
            AppController.log("Fragment replace with: " + editFragment.toString(), false, false, false);
            ft.replace(R.id.fragmentContainer, editFragment, "FRAGMENT_AUTOTIMER_EDIT");
            ft.addToBackStack(null);
            ft.commit();

            if (activity instanceof AppCompatActivity) {
                ((AppCompatActivity) activity).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                ((AppCompatActivity) activity).getSupportActionBar().setDisplayShowHomeEnabled(false);
                // The title says "create" for new entries and templates, and "edit" otherwise.
                if (newTimer || isTemplate) {
                    ((AppCompatActivity) activity).getSupportActionBar().setTitle(R.string.create_autotimer);
                } else {
                    ((AppCompatActivity) activity).getSupportActionBar().setTitle(R.string.autotimer_edit);
                }

                ((AppCompatActivity) activity).getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
                activity.invalidateOptionsMenu();

                // When a detail pane exists, it is collapsed to 0x0, the separator is hidden and
                // the busy flag is cleared. This runs only inside the AppCompatActivity branch.
                View frameLayout = activity.findViewById(R.id.fragmentDetail);
                if (frameLayout != null) {
                    FrameLayout fl = activity.findViewById(R.id.fragmentDetail);
                    if (fl != null) {
                        LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(
                                0,
                                0);
                        fl.setLayoutParams(parms);
                        if (activity.findViewById(R.id.separatorview) != null) {
                            activity.findViewById(R.id.separatorview).setVisibility(View.GONE);
                        }
                        MainActivity.busy = false;
                    }
                }
            }
        } catch (final Exception e) {
            AppController.log("ERROR: DreamFragment.showAutoTimerEditor", false, false, false);
        }
    }

    public final void showTimerEditor(final Activity activity, final boolean newTimer, final EpgEvent currentEvent) {
        // Without an event nothing happens at all, not even onFinishAction.
        if (currentEvent != null) {
            try {
                FragmentManager fm = activity.getFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                DreamFragment replaceFragment;
                // hdIconEnabled picks the editor class. Both read their input from the static
                // fields of NavigationRequest.
                if (AppController.getInstance(DreamFragment.mainActivity).hdIconEnabled) {
                    replaceFragment = new EditTimerFragment();
                } else {
                    replaceFragment = new NavigationRequest();
                }
                // Event needs to be overlapping!
                EpgEvent ee = resolveTimerEvent(currentEvent);
                // The event is first resolved to an overlapping timer. Two EpgEvent objects are
                // then built from it with the copy constructor, one for event and one for
                // originalEvent.
                NavigationRequest.event = new EpgEvent(ee);
                NavigationRequest.originalEvent = new EpgEvent(ee);
                NavigationRequest.createMode = newTimer;
                try {
                    onFinishAction();
                } catch (Exception e) {
                    // do nothing
                }
                // The history push reads currentFragment before it is replaced, as in the other
                // navigation methods.
                addToHistory(MainActivity.currentFragment, this);
                MainActivity.currentFragment = replaceFragment;
                AppController.log("Fragment replace with: " + replaceFragment.toString(), false, false, false);
                ft.replace(R.id.fragmentContainer, replaceFragment, "FRAGMENT_TIMER_EDIT");
                ft.addToBackStack(null);
                ft.commit();

                if (activity instanceof AppCompatActivity) {
                    ((AppCompatActivity) activity).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                    ((AppCompatActivity) activity).getSupportActionBar().setDisplayShowHomeEnabled(false);
                    if (newTimer) {
                        ((AppCompatActivity) activity).getSupportActionBar().setTitle(R.string.create_timer);
                        // New timers take the "default_movie_location" preference as their
                        // location when it is not empty. This step runs only inside the
                        // AppCompatActivity branch.
                        String defaultLocation = Preferences.getInstance().getString2("default_movie_location", "");
                        if(defaultLocation != null && defaultLocation.length() > 0){
                            NavigationRequest.event.setLocation(defaultLocation);
                        }
                    } else {
                        ((AppCompatActivity) activity).getSupportActionBar().setTitle(R.string.edit_timer);
                    }
                    activity.invalidateOptionsMenu();

                    // Same pane collapse as in showAutoTimerEditor: 0x0 size, separator hidden,
                    // busy cleared.
                    View frameLayout = activity.findViewById(R.id.fragmentDetail);
                    if (frameLayout != null) {
                        FrameLayout fl = activity.findViewById(R.id.fragmentDetail);
                        if (fl != null) {
                            LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(
                                    0,
                                    0);
                            fl.setLayoutParams(parms);
                            if (activity.findViewById(R.id.separatorview) != null) {
                                activity.findViewById(R.id.separatorview).setVisibility(View.GONE);
                            }
                            MainActivity.busy = false;
                        }
                    }
                }
            } catch (Exception e) {
                // Unlike the other navigation methods, this one logs the exception itself, not
                // only its text.
                AppController.logException("ERROR: DreamFragment.showTimerEditor", e);
            }
        }
    }

    /**
     * Prefers the activity's resources, which do not depend on this fragment being attached.
     * Without an activity, Fragment.getResources is used, which throws IllegalStateException when
     * the fragment is not attached.
     */
    public final Resources getAppResources() {
        try {
            if (DreamFragment.mainActivity != null) {
                return DreamFragment.mainActivity.getResources();
            }
        } catch (final Exception e) {
            // Do nothing
        }
        return this.getResources();
    }
}

/*
 * Serves EPG events to a RecyclerView in fixed-size pages instead of through the ListAdapter's
 * submitted list. getItemCount reports eventCount. getItem reads pageCache, starts a LoadPageTask
 * for a missing page and hands out placeholders until it arrives. The task runs loadPage in the
 * background against a subclass cursor, then on the main thread stores the page, updates
 * eventCount and sends change notifications. One task per adapter is tracked in loadTask, and the
 * loading flag blocks new requests until it ends. The class also keeps single and multiple
 * selection in a support ActionMode and binds picon, timer and movie buttons for rows.
 */
package app.epg.list;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.view.ActionMode;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import app.bouquet.ServiceRowClickListener;
import app.database.DatabaseHelper;
import app.datepicker.DreamFragment;
import app.epg.AppController;
import app.epg.now.EpgNowAdapter;
import app.image.ImageTransform;
import app.main.MainActivity;
import app.main.Preferences;
import app.model.EpgEvent;
import app.model.ServiceItem;
import app.model.ServiceList;
import app.model.ViewHolder;
import app.task.TaskManager;
import app.task.ZapTask;
import app.timers.TimerEntry;
import app.util.DateParser;

import de.zenrotec.dreamepg.player.R;
import de.zenrotec.dreamepg.ui.StatefulLayoutManager;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public abstract class BaseEpgAdapter<V extends RecyclerView.ViewHolder> extends ListAdapter<EpgEvent, RecyclerView.ViewHolder> implements EpgPage {

    /**
     * Static, so it is shared by every adapter: the row view most recently selected, which
     * onDestroyActionMode deactivates.
     */
    public static View selectedView;
    /**
     * Static flag shared across all adapters; selectAll sets it, and clearSelection and
     * onDestroyActionMode reset it.
     */
    public static boolean actionModeActive;

    public final Activity activity;
    /**
     * Maps a page index (Integer) to the List of EpgEvent rows loaded for it; getItem evicts
     * entries more than two pages from the current one, and clearCache empties it.
     */
    public final HashMap pageCache;
    /**
     * Total row count of the last loaded cursor, header rows included; it is the adapter's item
     * count and changes only in LoadPageTask.onPostExecute.
     */
    public int eventCount;
    public final RecyclerView recyclerView;
    /**
     * Event acted on by single selection and by the details view; in multi-selection it follows
     * the first entry of selectedEvents.
     */
    public EpgEvent selectedEvent;
    /**
     * Events chosen in selection mode; getAllItems also puts selectedEvent here when the list is
     * empty.
     */
    public final ArrayList selectedEvents;
    /**
     * Views given the selected background, kept so clearSelection and onDestroyActionMode can
     * reset them.
     */
    public final ArrayList selectedViews;
    public Calendar calendar;
    /**
     * Key of the shown list, passed to the details and single-service views and used in the
     * empty-list cache key.
     */
    public String bouquetKey;
    public ActionMode actionMode;
    public final BaseEPGPagerAdapter activePagerAdapter;
    /**
     * Index handed to the pager adapter to fetch this list's loading or empty-text view.
     */
    public final int headerIndex;

    public final boolean usePicons;
    public final boolean showMovies;
    /**
     * Picon background mode from preferences: 1 selects piconBackgroundLight and 2
     * piconBackgroundDark in applyBackground; with 2, number and name texts also take
     * piconTextColor.
     */
    public final int piconBackground;
    public final int piconBackgroundLight;
    public final int piconBackgroundDark;
    public final boolean fixedPiconWidth;
    public final int actionbarTextColor;
    public final int piconTextColor;
    /**
     * Text size preference, default 1, mapped by getLayoutType and getWidthRes.
     */
    public final int textSize;
    public final int piconBaseWidth;
    /**
     * True on screens of 7 inches or more, which raises the page size from 30 to 40.
     */
    public final boolean largePages;
    public final int piconPadding;
    public final DreamFragment host;
    /**
     * True from construction until the first finished load; while true, reloadPage starts at page
     * 0 instead of the first visible row's page.
     */
    public boolean loaded;
    /**
     * Static, so every adapter's loads share one pool. One core thread runs a task and the
     * one-slot queue holds the next; further tasks get extra threads up to 100, which end after a
     * minute idle.
     */
    public static final ThreadPoolExecutor loadExecutor = new ThreadPoolExecutor(1, 100, 1L, TimeUnit.MINUTES, new ArrayBlockingQueue(1, true));
    /**
     * Positions that received placeholder events because their page was missing; the next finished
     * load notifies them and clears the list.
     */
    public final CopyOnWriteArrayList<Integer> pendingPositions;
    /**
     * Task currently loading a page; while it is non-null, startLoad starts no other.
     * onPostExecute and releaseItems reset it to null.
     */
    public AsyncTask<?, ?, ?> loadTask;
    /**
     * Set by getItem before it calls startLoad and cleared when the load finishes or is released,
     * so a getItem call starts at most one load.
     */
    public boolean loading;
    /**
     * Cursor kept between page loads so later pages reuse one query; refreshAll and clearCache
     * close it to force a new query.
     */
    public Cursor cachedCursor;
    public final ActionMode.Callback actionModeCallback;

    /**
     * Reads display preferences and theme colours once into final fields, so later preference
     * changes apply only to a new adapter.
     */
    public BaseEpgAdapter(Activity a, DreamFragment fragment, RecyclerView list, DiffUtil.ItemCallback<EpgEvent> diff, BaseEPGPagerAdapter pagerAdapter, int headerIdx) {
        super(diff);
        eventCount = 0;
        pendingPositions = new CopyOnWriteArrayList();
        selectedEvent = null;
        selectedEvents = new ArrayList();
        selectedViews = new ArrayList();
        calendar = null;
        bouquetKey = "";
        actionModeCallback = new CompatiActionMode();
        pageCache = new HashMap();
        activity = a;
        host = fragment;
        recyclerView = list;
        activePagerAdapter = pagerAdapter;
        headerIndex = headerIdx;
        usePicons = Preferences.getInstance().getBoolean2("check_usepicons", true);
        showMovies = Preferences.init(activity).getBoolean2("check_show_movie", true);
        piconBackground = Preferences.init(activity).getInteger(0, "picon_background");
        piconBackgroundLight = AppController.getInstance(activity).getTunerStatus(R.attr.colorPiconBackgroundLight);
        piconBackgroundDark = AppController.getInstance(activity).getTunerStatus(R.attr.colorPiconBackgroundDark);
        fixedPiconWidth = AppController.getInstance(activity).shouldUseLargePicons();
        actionbarTextColor = AppController.getInstance(activity).getTunerStatus(R.attr.colorActionbarText);
        piconTextColor = AppController.getInstance(activity).getTunerStatus(R.attr.color_picon_text_dark);
        textSize = Preferences.init(activity).getInteger(1, "textsize");
        piconBaseWidth = AppController.dpToPx(20);
        AppController.getInstanceWithoutContext();
        largePages = (AppController.getScreenSizeInch(activity) >= 7.0D);
        piconPadding = AppController.dpToPx(10);
        loaded = true;
    }

    /**
     * The subclass maps the cursor's column indexes once per load; createEvent receives the result
     * for each row.
     */
    public abstract CursorItem getColumnMap(Cursor cursor);

    @NonNull
    public EpgEvent newEventInstance() {
        return new EpgEvent();
    }

    /**
     * Builds one event from the cursor's current row; header rows are events whose isHeader is
     * true.
     */
    public abstract EpgEvent createEvent(Cursor cursor, CursorItem cursorItem);

    /**
     * Returns a fresh query over all rows of the list; loadPage, selectAll and updateItem all read
     * it.
     */
    public abstract Cursor queryCursor();

    /**
     * String resource shown in the header view when a load yields no rows; 0 shows none.
     */
    public abstract int getEmptyTextRes();

    @Override
    public void setFilter(String text) {
    }

    public int getPageSize() {
        return largePages ? 40 : 30;
    }

    public final int getPageCount() {
        // Rounds up so a partial last page counts: 65 events at 30 per page give ceil(2.17) = 3
        // pages.
        return (int) Math.ceil((double) eventCount / (double) getPageSize());
    }

    /**
     * When false, loadPage closes its cursor after each page, so every load queries again.
     */
    public boolean shouldCachePage() {
        return true;
    }

    /**
     * Synchronized with clearCache and refreshAll, which close cachedCursor. The base code does
     * not read bouquet or service.
     */
    public synchronized PageResult loadPage(int pageIndex, int pageSize, ServiceList bouquet, ServiceItem service) {
        PageResult result = new PageResult();

        // Reuse the cached cursor if possible and position it on the requested page.
        ArrayList items = new ArrayList();
        Cursor cursor = cachedCursor;
        if (cursor == null || cursor.isClosed()) {
            cursor = queryCursor();
        }

        try {
            // totalCount is the whole cursor's row count, not the page's, and becomes eventCount
            // after the load.
            result.totalCount = cursor.getCount();
            CursorItem cursorItem = getColumnMap(cursor);
            String pendingHeader = null;
            cursor.moveToFirst();

            int itemOffset = 0;
            if (pageIndex > 0) {
                itemOffset = pageSize * pageIndex;
                // move is relative to the first row: page 2 of 30 moves 60 rows and lands on row
                // 60. Page 0 stays on row 0.
                cursor.move(itemOffset);
            }

            List processedKeys = new ArrayList();
            // Stops at the page size or the cursor's end, so the last page may be short.
            while (!cursor.isAfterLast() && items.size() < pageSize) {
                EpgEvent event = createEvent(cursor, cursorItem);
                // A header row's title is held until the next non-header row, which stores it as
                // headerTitle; the header itself is still added, so page positions match cursor
                // rows.
                if (event.isHeader()) {
                    pendingHeader = event.getTitle();
                } else {
                    if (pendingHeader != null) {
                        event.headerTitle = pendingHeader;
                        pendingHeader = null;
                    }

                    if (!processedKeys.contains(event.getKey())) {
                        processedKeys.add(event.getKey());
                    }
                }

                items.add(event);
                cursor.moveToNext();
            }
        } catch (Exception e) {
            // A failing row ends the page early; the rows read so far are still returned.
            AppController.logException("Exception in getPagedItemsFromCursor", e);
        } finally {
            // Runs on success and failure alike, so the cursor is either kept for the next page or
            // closed.
            if (shouldCachePage()) {
                cachedCursor = cursor;
            } else {
                cursor.close();
                cachedCursor = null;
            }

        }

        result.items = items;
        result.pageNumber = pageIndex;
        return result;
    }

    @Override
    public View getListView() {
        return recyclerView;
    }

    public void onPageChanged(int totalCount, List<EpgEvent> items) {
    }

    /**
     * Position-to-event lookup for binding and for neighbour search; loadNext decides whether a
     * missing page yields a placeholder or null.
     */
    public final EpgEvent getItem(int position, boolean loadNext) {
        // Determine current page and preload adjacent pages if necessary.
        int lastPageIndex   = (position - getPageSize() / 2) / getPageSize();
        // Half a page either side picks the neighbour. With 30 per page, position 50 gives
        // previous 35/30 = 1, current 1 and next 65/30 = 2, so page 2 is preloaded. Position 10
        // gives (10-15)/30 = 0 by truncation, so page 0 has no previous page.
        int currentPageIndex= position / getPageSize();
        int nextPageIndex   = (position + getPageSize() / 2) / getPageSize();
        // Priority is the current page, then the next, then the previous; the loading flag allows
        // one request per call and none while a load runs.
        if (!pageCache.containsKey(currentPageIndex)) {
            if (!loading) {
                loading = true;
                startLoad(getBouquet(), getDefaultService(), false, currentPageIndex);
            }
        } else {
            if (nextPageIndex != currentPageIndex && !loading && !pageCache.containsKey(nextPageIndex) && nextPageIndex < getPageCount()) {
                loading = true;
                startLoad(getBouquet(), getDefaultService(), false, nextPageIndex);
            } else {
                if (lastPageIndex != currentPageIndex && !loading && !pageCache.containsKey(lastPageIndex) && lastPageIndex >= 0) {
                    loading = true;
                    startLoad(getBouquet(), getDefaultService(), false, lastPageIndex);
                }
            }
        }

        List items = (List) pageCache.get(currentPageIndex);
        // Drop cached pages more than two pages away from the current one.
        ArrayList toRemove = new ArrayList();
        Iterator keyIterator = pageCache.keySet().iterator();
        while (keyIterator.hasNext()) {
            Integer key = (Integer) keyIterator.next();
            // Keeps pages current-2 through current+2. Keys are collected first because removing
            // entries while iterating the key set would throw.
            if (!key.equals(currentPageIndex - 1) && !key.equals(currentPageIndex) && !key.equals(currentPageIndex + 1) && !key.equals(currentPageIndex - 2) && !key.equals(currentPageIndex + 2)) {
                toRemove.add(key);
            }
        }
        keyIterator = toRemove.iterator();
        while (keyIterator.hasNext()) {
            Integer removeKey = (Integer) keyIterator.next();
            pageCache.remove(removeKey);
        }
        // Calculate position within page.
        int pageIndex = position / getPageSize();
        // Example: position 75 with 30 per page is page 2, index 15.
        int itemIndex = position - pageIndex * getPageSize();
        EpgEvent event;
        // A cached page can be shorter than the index, as the last page may be; that falls through
        // to the placeholder or null case.
        if (items != null && items.size() > itemIndex && itemIndex >= 0) {
            event = (EpgEvent) items.get(itemIndex);
        } else {
            // Positions at or beyond eventCount always give null.
            if (loadNext && position < eventCount) {
                // Page not loaded yet: hand out a placeholder and refresh this position when the page arrives.
                event = newEventInstance();
                event.placeholder = true;
                pendingPositions.add(position);
            } else {
                event = null;
            }
        }
        return event;
    }

    public final int getListId() {
        // -1 when there is no list view; used in the empty-list cache key.
        return recyclerView != null ? recyclerView.getId() : -1;
    }

    public final void startLoad(ServiceList bouquetName, ServiceItem ref, boolean force, int page) {
        // Only one task runs at a time. While one exists the requested page is not queued; the
        // call only clears waiting, so a delayed forced load proceeds at once.
        if (loadTask == null) {
            loadTask = new LoadPageTask(this, page, getPageSize(), bouquetName, ref, force);
            ((AsyncTask<Void, ?, ?>) loadTask).executeOnExecutor(loadExecutor, new Void[0]);
        } else {
            if (loadTask instanceof LoadPageTask)
                ((LoadPageTask)loadTask).waiting = false;
        }
    }

    /**
     * getItem passes this and getBouquet into every load it starts; both are null here.
     */
    public ServiceItem getDefaultService() {
        return null;
    }

    public ServiceList getBouquet() {
        return null;
    }

    public static final class PageResult {
        public ArrayList items;
        public int totalCount;
        public int pageNumber;
    }

    public final int minutesBetween(Date start, Date end) {
        // Null on either date gives 0. The long difference is cast to int before dividing:
        // 5,400,000 ms gives 90.
        return start != null && end != null ? (int) (end.getTime() - start.getTime()) / 1000 / 60 : 0;
    }

    /**
     * Null or empty input throws instead of returning null, so updateItem ends in its
     * ParseException handler.
     */
    public final Date parseStart(String dateString) throws ParseException {
        if (dateString != null && dateString.length() > 0) {
            Date date = DateParser.parse(dateString, DatabaseHelper.getDateTimeParser().dateFormat.format);
            return date;
        } else {
            throw new ParseException("Null value", 0);
        }
    }

    public final TextView getHeaderView() {
        return activePagerAdapter != null ? activePagerAdapter.getLoadingView(headerIndex) : null;
    }

    public final boolean isInRange(Date eventStart, Date timeStart, Date timeEnd) {
        // Inclusive at both ends: an event starting exactly at timeStart or timeEnd counts, and
        // any null date gives false.
        return timeStart != null && timeEnd != null && eventStart != null && (timeStart.before(eventStart) || timeStart.getTime() == eventStart.getTime()) && (timeEnd.after(eventStart) || timeEnd.getTime() == eventStart.getTime());
    }

    @Override
    public final EpgEvent getItemAt(Integer eventId) {
        // Searches cached pages only, in page order, so an event on an evicted page is not found
        // and null is returned. The found event gets its neighbours linked one level deep.
        for (int i = 0; i < getPageCount(); i++) {
            List page = (List) pageCache.get(i);
            if (page != null) {
                Iterator eventIterator = page.iterator();
                while (eventIterator.hasNext()) {
                    EpgEvent event = (EpgEvent) eventIterator.next();
                    if (event.id != null && event.id.equals(eventId)) {
                        event.nextEvent = getNextEvent(eventId, false);
                        event.previousEvent = getPreviousEvent(eventId, false);
                        return event;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Positions follow getItem's numbering, header rows included. Example: page 0 uncached and the
     * event at index 3 of page 1 give 30 + 3 = 33.
     */
    public final int indexOfEvent(Integer eventId) {
        int posIndex = 0;
        for (int i = 0; i < getPageCount(); i++) {
            List page = (List) pageCache.get(i);
            if (page != null) {
                Iterator eventIterator = page.iterator();
                while (eventIterator.hasNext()) {
                    EpgEvent event = (EpgEvent) eventIterator.next();
                    if (event.id != null && event.id.equals(eventId)) {
                        return posIndex;
                    }
                    posIndex++;
                }
            } else {
                // Pages not in the cache still count as full pages.
                posIndex += getPageSize();
            }
        }
        return -1;
    }

    /**
     * Steps forward from the event's position with getItem(…, false), skipping header rows. It
     * never makes placeholders but can still start a page load and evict pages. Null when the
     * event is not found or the next row is not cached.
     */
    public final EpgEvent getNextEvent(Integer eventId, boolean recursive) {
        int idx = indexOfEvent(eventId);
        if (idx != -1) {
            EpgEvent event;
            for (event = getItem(idx + 1, false); event != null && event.isHeader(); event = getItem(idx + 1, false)) {
                idx++;
            }

            // recursive links the found event's own neighbours through non-recursive calls, so
            // recursion stops after one level.
            if (event != null && recursive) {
                event.previousEvent = getPreviousEvent(event.id, false);
                event.nextEvent = getNextEvent(event.id, false);
            }

            return event;
        } else {
            return null;
        }
    }

    /**
     * Mirror of getNextEvent going backwards; at position 0 it yields null, because getItem(-1)
     * gets a negative index within page 0.
     */
    public final EpgEvent getPreviousEvent(Integer eventId, boolean recursive) {
        int idx = indexOfEvent(eventId);
        if (idx != -1) {
            EpgEvent event;
            for (event = getItem(idx - 1, false); event != null && event.isHeader(); event = getItem(idx - 1, false)) {
                idx--;
            }

            if (event != null && recursive) {
                event.previousEvent = getPreviousEvent(event.id, false);
                event.nextEvent = getNextEvent(event.id, false);
            }

            return event;
        } else {
            return null;
        }
    }

    @Override
    public final void selectAll() {
        // Acts only in selection mode. It reads a fresh full query rather than the page cache, so
        // events on unloaded pages are selected too.
        if (isSelectionMode()) {
            actionModeActive = true;
            if (host != null) {
                host.setSwipeRefreshing(false);
            }

            Cursor cursor = queryCursor();
            cursor.moveToFirst();
            selectedEvents.clear();
            EpgEvent event = null;

            // The last row's event is kept for updateMenu; it stays null when the cursor is empty.
            while (!cursor.isAfterLast()) {
                event = createEvent(cursor, getColumnMap(cursor));
                selectedEvents.add(event);
                cursor.moveToNext();
            }
            cursor.close();

            // An action mode is started only when none is open and the activity is a MainActivity.
            if (actionMode == null && DreamFragment.mainActivity instanceof MainActivity) {
                actionMode = ((MainActivity) DreamFragment.mainActivity).startSupportActionMode(actionModeCallback);
            }

            String selText = DreamFragment.mainActivity.getResources().getString(R.string.selected);
            if (actionMode != null)
                actionMode.setTitle(String.valueOf(selectedEvents.size()) + " " + selText);
            // This local shadows the actionMode field; the field is reached through this.
            Menu actionMode = null;
            if (this.actionMode != null) {
                actionMode = this.actionMode.getMenu();
            }
            EventCursorAdapter.updateMenu(this, event, actionMode, activity, selectedEvents);
            // Discarding recycled views makes later binds create fresh rows.
            recyclerView.getRecycledViewPool().clear();
        }
    }

    @Override
    public final void clearSelection() {
        // finish runs onDestroyActionMode, which clears the same state; the steps below cover the
        // case with no open mode.
        if (actionMode != null) {
            actionMode.finish();
        }

        selectedEvent = null;
        selectedEvents.clear();
        View view;
        Iterator viewIterator;
        // Backgrounds are reset only in selection mode; selectedViews is cleared in both cases.
        if (isSelectionMode()) {
            viewIterator = selectedViews.iterator();

            while (viewIterator.hasNext()) {
                view = (View) viewIterator.next();
                view.setBackgroundDrawable((Drawable) null);
            }
        }

        selectedViews.clear();
        // The host decides swipe-to-refresh for this page; without a list view it is switched off.
        if (host != null) {
            if (getListView() != null) {
                host.updateSwipeRefreshForPage(getListView());
            } else {
                host.setSwipeRefreshing(false);
            }
        }

        if (actionModeActive) {
            actionModeActive = false;
        }
    }

    public void openEvent(EpgEvent event) {
        // setClickListeners calls this on a plain click when nothing is selected; subclasses may
        // override it.
        host.showDetailEpgView(DreamFragment.mainActivity, event, getListView(), bouquetKey, false, false);
    }

    @Override
    public final EpgEvent getCurrentItem() {
        return selectedEvent;
    }

    @Override
    public final String getSelectedName() {
        return bouquetKey;
    }

    /**
     * The position argument is unused: every page and the cached cursor are dropped, so the next
     * getItem reloads from a new query.
     */
    public final synchronized void clearCache(int position) {
        pageCache.clear();
        if (cachedCursor != null) {
            cachedCursor.close();
            cachedCursor = null;
        }
    }

    @Override
    public final ViewHolder readCursorItem(Cursor cursor) {
        return null;
    }

    @Override
    public final EpgEvent readItem(Cursor cursor, ViewHolder holder) {
        // Reads the row at the cursor's current position and maps the columns afresh on each call.
        EpgEvent event = createEvent(cursor, getColumnMap(cursor));
        return event;
    }

    public final void setCurrentItem(EpgEvent event) {
        selectedEvent = event;
    }

    @Override
    public final void releaseItems() {
        try {
            // cancel(true) interrupts a running doInBackground, and AsyncTask then skips
            // onPostExecute, so that page is never stored; loading is reset here because
            // onPostExecute will not do it.
            if (loadTask != null && !loadTask.isCancelled()) {
                loadTask.cancel(true);
                loadTask = null;
                loading = false;
            }

            // Closes the cached cursor but keeps pageCache. Any exception is swallowed.
            refreshAll();
        } catch (Exception ignored) {
        }
    }

    @Override
    public final synchronized void refreshAll() {
        // Only the cursor is closed, so the next loadPage queries again while the cached pages
        // stay visible.
        if (cachedCursor != null && !cachedCursor.isClosed()) {
            cachedCursor.close();
            cachedCursor = null;
        }

    }

    /**
     * Prepares a reload of the page at this pager position: the next page load queries afresh,
     * while the rows already shown stay until it arrives.
     */
    @Override
    public final void refreshRow(int position) {
        refreshAll();
    }

    /**
     * Refreshes the list and reloads the page of the first visible row. Subclasses add their own
     * position keeping.
     */
    @Override
    public void setRowPosition(int position) {
        refreshRow(position);
        reloadPage(null, null, false);
    }

    @Override
    public boolean isLoading() {
        return loading;
    }

    /**
     * Like the cursor lists, a changed event only becomes the selected one; the page keeps its rows
     * until the next load.
     */
    @Override
    public final void removeItem(EpgEvent event) {
        selectedEvent = event;
    }

    /** Label of the link to the previous event in the details; none by default. */
    @Override
    public String getTitle() {
        return "";
    }

    /** Label of the link to the next event in the details; none by default. */
    @Override
    public String getSubtitle() {
        return "";
    }

    /** A paged list has no collapsed form, so there is nothing to expand. */
    @Override
    public final void setExpanded(boolean expanded) {
    }

    /**
     * Loads one page in the background and applies it on the main thread. It is static, so it
     * reaches the adapter only through its field.
     */
    public static final class LoadPageTask extends AsyncTask<Void, Void, Void> {
        private final BaseEpgAdapter<?> adapter;
        private final int pageIndex;
        private final int pageSize;
        private final ServiceList bouquet;
        private final ServiceItem service;
        private final boolean forceReload;
        private BaseEpgAdapter.PageResult result;
        /**
         * Set during the forced-load delay; startLoad clears it to end the delay early.
         */
        boolean waiting;

        public LoadPageTask(BaseEpgAdapter<?> e, int x, int pz, ServiceList b, ServiceItem s, boolean f) {
            adapter = e;
            pageIndex = x;
            pageSize = pz;
            bouquet = b;
            service = s;
            forceReload = f;
        }

        @Override
        public final void onPreExecute() {
        }

        @Override
        public final Void doInBackground(Void... params) {
            // Only forced loads of an EpgNowAdapter wait, checking the flag every 100 ms for at
            // most five rounds, about 500 ms.
            if (forceReload && this.adapter instanceof EpgNowAdapter) {
                // Wait briefly so that a newer reload request can still cancel this one.
                try {
                    this.waiting = true;
                    for (int i = 5; i > 0 && this.waiting; --i) {
                        Thread.sleep(100L);
                    }
                } catch (InterruptedException ignored) {
                }
                this.waiting = false;
            }

            try {
                // Errors that escape loadPage, such as a throwing queryCursor, are caught here.
                this.result = adapter.loadPage(pageIndex, pageSize, bouquet, service);
            } catch (Exception e) {
                AppController.logException("Error in doInBackground ", e);
                // The fallback is an empty page 0 with total 0, so onPostExecute stores an empty
                // page 0 and sets eventCount to 0.
                this.result = new BaseEpgAdapter.PageResult();
                this.result.pageNumber = 0;
                this.result.totalCount = 0;
                this.result.items = new ArrayList();
            }

            return null;
        }

        @Override
        public final void onPostExecute(Void param) {
            // After the first finished load, reloadPage uses the first visible row's page.
            adapter.loaded = false;
            List oldItems = (List) adapter.pageCache.get(this.result.pageNumber);
            List newItems = this.result.items;
            ArrayList<Integer> changedItems = null;
            if (oldItems != null && newItems != null) {
                changedItems = new ArrayList<>();
                // Compares by index: an old index that the new page lacks, or whose events
                // isSameEvent rejects, is recorded as changed. The base isSameEvent accepts only
                // two nulls, so unless a subclass overrides it every index of a reloaded page
                // counts as changed.
                for (int i = 0; i < oldItems.size(); i++) {
                    if (newItems.size() > i && adapter.isSameEvent((EpgEvent) oldItems.get(i), (EpgEvent) newItems.get(i))) {
                    } else {
                        changedItems.add(i);
                    }
                }
            }

            // Stored before notifying, so the rebinding triggered below finds the new rows.
            adapter.pageCache.put(this.result.pageNumber, this.result.items);
            // A changed total needs a full refresh. With the same total, a newly loaded page or
            // one of a different length refreshes only that page's range.
            if (adapter.eventCount != this.result.totalCount
                    || (oldItems == null && newItems != null)
                    || (oldItems != null && newItems != null && oldItems.size() != newItems.size())) {
                if (adapter.eventCount != this.result.totalCount) {
                    adapter.eventCount = this.result.totalCount;
                    adapter.notifyDataSetChanged();
                } else {
                    adapter.eventCount = this.result.totalCount;
                    int start = this.result.pageNumber * adapter.getPageSize();
                    // The last page is shorter: 65 events at 30 per page make page 2 cover 65 -
                    // 30*2 = 5 rows from position 60.
                    if (this.result.pageNumber == adapter.getPageCount() - 1) {
                        adapter.notifyItemRangeChanged(
                                start,
                                adapter.eventCount - adapter.getPageSize() * (adapter.getPageCount() - 1));
                    } else {
                        adapter.notifyItemRangeChanged(start, adapter.getPageSize());
                    }
                }
            } else {
                // Otherwise only placeholder positions and changed indexes are notified; changed
                // rows already notified as placeholders are skipped.
                for (Integer pendingPosition : adapter.pendingPositions) {
                    int pos = pendingPosition;
                    adapter.notifyItemChanged(pos);
                }

                if (changedItems != null && changedItems.size() > 0) {
                    for (Integer changeInt : changedItems) {
                        int change = changeInt;
                        // Converts a changed index to an adapter position: index 4 on page 2 with
                        // 30 per page is 64.
                        int start = change + this.result.pageNumber * adapter.getPageSize();
                        if (!adapter.pendingPositions.contains(start)) {
                            adapter.notifyItemChanged(start);
                        }
                    }

                    changedItems.clear();
                }
            }

            // Cleared in every branch, including the refresh branches that do not notify
            // placeholders one by one.
            adapter.pendingPositions.clear();
            adapter.onPageChanged(this.result.totalCount, this.result.items);
            if (adapter.getHeaderView() != null) {
                // An empty result shows the subclass's empty text and sends a CLEAR_LIST_CACHE
                // entry keyed by bouquetKey and the list id.
                if (adapter.eventCount == 0 && adapter.getEmptyTextRes() != 0) {
                    adapter.getHeaderView().setText(adapter.getEmptyTextRes());
                    adapter.getHeaderView().setVisibility(View.VISIBLE);
                    AppController.getInstanceWithoutContext().saveLocations(adapter.bouquetKey + "_" + adapter.getListId(), "CLEAR_LIST_CACHE");
                } else {
                    adapter.getHeaderView().setVisibility(View.GONE);
                }
            }

            // Reset last, so the next getItem can start a load, including a neighbour page that
            // was skipped while this one ran.
            adapter.loadTask = null;
            adapter.loading = false;
            if (adapter.host != null) {
                adapter.host.updateSwipeRefreshForPage(adapter.getListView());
            }

        }
    }

    @Override
    public final EpgEvent updateItem(EpgEvent event) {
        // Re-reads the event from a fresh full query, matching only on start time, so the first
        // row starting at the same millisecond wins.
        Cursor cursor 	= queryCursor();

        EpgEvent result;
        try {
            cursor.moveToFirst();
            int startIdx = cursor.getColumnIndexOrThrow("start");

            while (!cursor.isAfterLast()) {
                Date eventDate = parseStart(cursor.getString(startIdx));
                // A null or empty start string makes parseStart throw, which ends the scan with
                // null.
                if (eventDate != null && eventDate.getTime() == event.getStartMillis()) {
                    event = createEvent(cursor, getColumnMap(cursor));
                    // Neighbours are found through the page cache, so they may be null for
                    // uncached pages.
                    event.nextEvent = getNextEvent(event.id, true);
                    event.previousEvent = getPreviousEvent(event.id, true);
                    return event;
                }

                cursor.moveToNext();
            }

            result = null;
            return result;
        } catch (ParseException e) {
            result = null;
        } finally {
            // Closes the cursor on every path, including the early return.
            if (cursor != null) {
                cursor.close();
            }

        }

        return result;
    }

    public final int unboxIndex(Integer value) {
        return value == null ? 0 : Integer.valueOf(value.intValue());
    }

    @Override
    public void setScrollPosition(int i) {
    }

    public final void reload(boolean f) {
        reloadPage(null, null, f);
    }

    public boolean isGridMode() {
        return false;
    }

    @Override
    public final int getCount() {
        return eventCount;
    }

    @Override
    public final int getItemCount() {
        // The count comes from eventCount, not from a list submitted to ListAdapter, so paging
        // alone drives the size.
        return eventCount;
    }

    @Override
    public final long getItemId(int position) {
        // Any exception from the base lookup is logged and gives 0.
        try {
            return super.getItemId(position);
        } catch (Exception e) {
            AppController.logException("Cursoradapter getItemId() " + this.getClass().toString(), e);
            return 0L;
        }
    }

    public final int getLayoutType() {
        // textSize -1, 0, 2 and 1 map to 11, 12, 15 and 16; any other value gives -1.
        if (textSize == -1) {
            return 11;
        }
        if (textSize == 0) {
            return 12;
        }
        if (textSize == 2) {
            return 15;
        }
        if (textSize == 1) {
            return 16;
        }

        return -1;
    }

    public final int getWidthRes() {
        // textSize -1, 0, 2 and 3 map to 14, 16, 18 and 19; other values, including the default 1,
        // give -1.
        if (textSize == -1) {
            return 14;
        }
        if (textSize == 0) {
            return 16;
        }
        if (textSize == 2) {
            return 18;
        }
        if (textSize == 3) {
            return 19;
        }

        return -1;
    }

    /**
     * The icon and tint use the adapter's own activity field; the activity parameter, which
     * shadows it, goes to the click listener.
     */
    public final void bindRefreshButton(ImageButton btn, final MainActivity activity, final ServiceItem ref) {
        if (btn != null) {
            btn.setVisibility(View.VISIBLE);
            btn.setImageDrawable(AppController.getInstance(this.activity).getThemeDrawable(R.attr.icon_actionbar_refresh));
            btn.setColorFilter(AppController.getInstance(this.activity).getTunerStatus(R.attr.colorListIconTimer));
            btn.setOnClickListener(new DataUpdateTapListener(activity, ref));
            btn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Background for an unselected row; null clears it, and subclasses may supply one.
     */
    public Drawable getItemBackground(EpgEvent event) {
        return null;
    }

    public final void updateBackground(View view, EpgEvent event) {
        Iterator eventIterator;
        EpgEvent selected;
        // In selection mode a row is highlighted when any selected event matches it, and
        // getAllItems may first add selectedEvent to selectedEvents. Outside selection mode only
        // equality with selectedEvent counts.
        if (isSelectionMode()) {
            boolean isSelected 	= false;
            eventIterator = getAllItems().iterator();

            while (eventIterator.hasNext()) {
                selected = (EpgEvent) eventIterator.next();
                if (selected.matches(event)) {
                    isSelected = true;
                }
            }

            if (isSelected) {
                view.setBackgroundDrawable(DreamFragment.mainActivity.getResources().getDrawable(R.drawable.list_activated_holo));
            } else {
                view.setBackgroundDrawable(getItemBackground(event));
            }
        } else if (event.equals(selectedEvent)) {
            view.setBackgroundDrawable(DreamFragment.mainActivity.getResources().getDrawable(R.drawable.list_activated_holo));
        } else {
            view.setBackgroundDrawable(getItemBackground(event));
        }

    }

    @Override
    public final List<EpgEvent> getAllItems() {
        // Side effect: a single selection is copied into selectedEvents so callers see a one-item
        // list. The live list is returned.
        if (selectedEvents.size() == 0 && selectedEvent != null) {
            selectedEvents.add(selectedEvent);
        }
        return selectedEvents;
    }

    @Override
    public final EpgEvent getNextItem(Integer eventId) {
        return getNextEvent(eventId, true);
    }

    @Override
    public final EpgEvent getPreviousItem(Integer eventId) {
        return getPreviousEvent(eventId, true);
    }

    /**
     * Handles clicks in selection mode and long clicks; it returns true on every path, so a long
     * click is consumed.
     */
    public boolean onEventSelected(View view, EpgEvent event) {
        if (host != null) {
            host.setSwipeRefreshing(false);
        }

        // In selection mode the event is toggled in selectedEvents, found with matches rather than
        // by identity.
        if (isSelectionMode()) {
            AppController.getInstance(DreamFragment.mainActivity).saveLocations(event, "EVENT_SELECTED");
            Iterator eventIterator = getAllItems().iterator();

            EpgEvent selEvent;
            do {
                if (!eventIterator.hasNext()) {
                    selEvent = null;
                    break;
                }

                EpgEvent selEvent2 = (EpgEvent) eventIterator.next();
                if (selEvent2.matches(event)) {
                    selEvent = selEvent2;
                    break;
                }
            } while (true);

            if (selEvent != null) {
                selectedEvents.remove(selectedEvents.indexOf(selEvent));
                view.setBackgroundDrawable(getItemBackground(event));
                // Removing the last selection ends the action mode and returns early, so the title
                // and menu are not updated.
                if (selectedEvents.size() == 0) {
                    if (actionMode != null) {
                        actionMode.finish();
                    }

                    actionMode = null;
                    return true;
                }

                // When others remain, the first remaining event becomes selectedEvent.
                selectedEvent = (EpgEvent) selectedEvents.get(0);
            } else {
                selectedEvent = event;
                selectedEvents.add(event);
                view.setBackgroundDrawable(DreamFragment.mainActivity.getResources().getDrawable(R.drawable.list_activated_holo));
                selectedView = view;
                selectedViews.add(view);
                // Adding to an empty selection starts the action mode; later additions reuse it.
                if (actionMode == null && DreamFragment.mainActivity instanceof MainActivity) {
                    actionMode = ((MainActivity) DreamFragment.mainActivity).startSupportActionMode(actionModeCallback);
                }
            }

            String selText = DreamFragment.mainActivity.getResources().getString(R.string.selected);
            if (actionMode != null)
                actionMode.setTitle(String.valueOf(selectedEvents.size()) + " " + selText);
            Menu actionMode = null;
            if (this.actionMode != null) {
                actionMode = this.actionMode.getMenu();
            }
            EventCursorAdapter.updateMenu(this, event, actionMode, activity, selectedEvents);
            return true;
        } else {
            // Outside selection mode any open mode is finished first; its onDestroyActionMode
            // clears selectedEvent and selectedEvents, so the new selection is assigned only
            // afterwards.
            if (actionMode != null) {
                actionMode.finish();
            }

            selectedEvent = event;
            AppController.getInstance(DreamFragment.mainActivity).saveLocations(event, "EVENT_SELECTED");
            String listLabel = this.toString();
            AppController.log("Showing contextual actionbar for event: " + event.getName() + " and view " + view.getId() + " and list " + listLabel, false, false, false);
            view.setBackgroundDrawable(DreamFragment.mainActivity.getResources().getDrawable(R.drawable.list_activated_holo));
            view.setActivated(true);
            selectedView = view;
            selectedViews.add(view);
            if (DreamFragment.mainActivity instanceof MainActivity) {
                // A new action mode is started for every single selection.
                actionMode = ((MainActivity) DreamFragment.mainActivity).startSupportActionMode(actionModeCallback);
            }

            Menu actionMode = null;
            if (this.actionMode != null) {
                actionMode = this.actionMode.getMenu();
            }
            EventCursorAdapter.updateMenu(this, event, actionMode, activity, selectedEvents);
            return true;
        }
    }

    public final void reloadPage(ServiceList bouquet, ServiceItem ref, boolean forceReload) {
        // Before the first finished load, or without a layout manager, page 0 loads; otherwise the
        // first visible row's page does, e.g. row 75 at 30 per page gives page 2. The layout
        // manager must be a StatefulLayoutManager.
        int savedPosition 	= recyclerView != null && recyclerView.getLayoutManager() != null && !loaded ? ((StatefulLayoutManager)recyclerView.getLayoutManager()).findFirstVisibleItemPosition() : 0;
        startLoad(bouquet, ref, forceReload, savedPosition / getPageSize());
    }

    public abstract boolean isSelectionMode();

    public final boolean bindTimerButtonFor(ImageButton imgbtnTime, EpgEvent event, Integer duration, boolean forceActive) {
        // duration and forceActive are ignored; forceActive is always passed on as false.
        return bindTimerButton(imgbtnTime, event, false);
    }

    public final boolean bindTimerButton(ImageButton imgbtnTime, EpgEvent event, boolean forceActive) {
        if (imgbtnTime != null) {
            // With no overlapping timer the button is hidden and false is returned; any timer
            // found shows it and returns true.
            TimerEntry timer 	= AppController.getInstance(activity).findOverlappingTimer(event);
            if (timer != null) {
                imgbtnTime.setVisibility(View.VISIBLE);
                imgbtnTime.setOnClickListener(new ReminderClickListener(this, event));
                // Icon choice, in order: unset timer, then duration 1, then the running-now tint,
                // then status 1 for the zap icon, else the plain timer icon with its tint.
                if (timer.isUnset()) {
                    imgbtnTime.setImageDrawable(AppController.getInstance(activity).getThemeDrawable(R.attr.icon_timer_offline));
                } else {
                    if (timer.duration == 1) {
                        imgbtnTime.setImageDrawable(AppController.getInstance(activity).getThemeDrawable(R.attr.icon_list_fav));
                    } else {
                        Date actualDate = AppController.getCurrentDate();
                        boolean active = false;
                        if (!forceActive) {
                            // Running now means the start is strictly before the current date and
                            // the end strictly after it.
                            if (event.start != null && event.start.getTime() < actualDate.getTime() && event.end != null && event.end.getTime() > actualDate.getTime()) {
                                active = true;
                            }
                        } else {
                            active = true;
                        }

                        // An active timer changes only the tint; the drawable already on the
                        // button stays.
                        if (active) {
                            imgbtnTime.setColorFilter(AppController.getInstance(activity).getTunerStatus(R.attr.colorListIconTimerActive));
                        } else {
                            boolean zapTimer 	= timer.status == 1;
                            if (zapTimer) {
                                imgbtnTime.setImageDrawable(AppController.getInstance(activity).getThemeDrawable(R.attr.icon_list_timer_zap));
                            } else {
                                imgbtnTime.setImageDrawable(AppController.getInstance(activity).getThemeDrawable(R.attr.icon_list_timer));
                                imgbtnTime.setColorFilter(AppController.getInstance(activity).getTunerStatus(R.attr.colorListIconTimer));
                            }
                        }
                    }
                }

                return true;
            } else {
                imgbtnTime.setVisibility(View.GONE);
            }
        }

        return false;
    }

    public final void bindMovieButton(ImageButton imgbtnRecording, boolean forceActive, EpgEvent event) {
        if (imgbtnRecording != null) {
            // forceActive alone decides visibility; clicks go to a ServiceRowClickListener with
            // mode 2.
            if (forceActive) {
                imgbtnRecording.setVisibility(View.VISIBLE);
                imgbtnRecording.setImageDrawable(AppController.getInstance(activity).getThemeDrawable(R.attr.icon_list_movie));
                imgbtnRecording.setOnClickListener(new ServiceRowClickListener(this, event, 2));
            } else {
                imgbtnRecording.setVisibility(View.GONE);
            }
        }

    }

    public int getMenuRes() {
        // Menu inflated into the action mode by CompatiActionMode.
        return R.menu.menu_actionbar_baseepg;
    }

    public String getSubtitleText() {
        return "";
    }

    public String getTitleText() {
        return "";
    }

    /**
     * Builds a label of at most three uppercase characters. Spaces and hyphens go first, then
     * anything up to a colon that is not at the start: 'ab: news-one' becomes 'AB:NEWSONE', then
     * 'NEWSONE', then 'NEW'.
     */
    public static String getShortCode(String value) {
        if (value == null) {
            return "";
        }

        String label = value.replace(" ", "").replace("-", "").toUpperCase();
        int index = label.indexOf(":");
        if (index > 0) {
            label = label.substring(index + 1).trim();
        }

        if (label.length() > 3) {
            label = label.substring(0, 3);
        } else if (label.length() > 0) {
            label = label;
        } else if (index > 0) {
            label = value.replace(" ", "").replace("-", "").toUpperCase();
            if (label.length() > 3) {
                label = label.substring(0, 3);
            } else if (label.length() > 0) {
                label = label;
            } else {
                label = value;
            }
        } else {
            // Text that is empty after stripping, such as all spaces, is returned unchanged.
            label = value;
        }

        return label;
    }

    /**
     * Maps a width mode to a width, taking the second number when forceBigPicons: -1 gives 80/100,
     * 0 gives 100/150, 1 gives 100/220, 2 gives 120/250, 3 gives 200/300, anything else 0.
     * largerPagerHeight first shifts the mode up by one, so 2 acts as 3 and 3 gives 0. Callers add
     * the result unconverted to piconBaseWidth.
     */
    public static int computeWidth(int maxLength, boolean forceBigPicons, boolean largerPagerHeight) {
        if (largerPagerHeight) {
            ++maxLength;
        }
        int width 	= 0;
        if (maxLength == -1) {
            width = 80;
            if (forceBigPicons) {
                width = 100;
            }
        }
        if (maxLength == 1) {
            width = 100;
            if (forceBigPicons) {
                width = 220;
            }
        }
        if (maxLength == 2) {
            width = 120;
            if (forceBigPicons) {
                width = 250;
            }
        }
        if (maxLength == 3) {
            width = 200;
            if (forceBigPicons) {
                width = 300;
            }
        }
        if (maxLength == 0) {
            width = 100;
            if (forceBigPicons) {
                width = 150;
            }
        }
        return width;
    }

    /**
     * Lays out a row's picon area and returns false only when there is neither a picon nor a text
     * button (button2) to show. button must not be null, because every path uses it.
     */
    public final boolean bindEventViews(String serviceRef, String serviceName, ImageButton button, Button button2, int position, boolean clickable, EpgEvent event, TextView numberView, boolean showNumber, boolean showTitle, int widthMode, boolean increaseWidth) {
        int width = computeWidth(widthMode, false, increaseWidth);
        int largeWidth = computeWidth(widthMode, true, increaseWidth);
        String label = "";
        // References containing FROM BOUQUET are replaced by the ref found for serviceName before
        // any picon lookup.
        if (serviceRef != null && serviceRef.contains("FROM BOUQUET")) {
            serviceRef = AppController.getInstance(activity).findServiceRefByName(serviceName);
        }

        if (numberView != null) {
            // The label is number and title on two lines, the title alone, or the number alone,
            // where the number is position + 1. The picon buttons get bottom padding only while a
            // label shows.
            if (showTitle || showNumber) {
                if (showNumber && showTitle) {
                    label = String.valueOf(position + 1);
                    if (event.getTitle() != null) {
                        label = label + "\n" + event.getTitle();
                    }
                    numberView.setSingleLine(false);
                    numberView.setMaxLines(2);
                } else {
                    if (showTitle) {
                        numberView.setMaxLines(1);
                        numberView.setSingleLine(true);
                        label = event.getTitle() != null ? event.getTitle() : label;
                    } else {
                        numberView.setMaxLines(1);
                        numberView.setSingleLine(true);
                        label = String.valueOf(position + 1);
                    }
                }

                numberView.setText(label);
                numberView.setVisibility(View.VISIBLE);
                button.setPadding(0, 0, 0, this.piconPadding);
                if (button2 != null) {
                    button2.setPadding(0, 0, 0, this.piconPadding);
                }
            } else {
                numberView.setVisibility(View.GONE);
                button.setPadding(0, 0, 0, 0);
                if (button2 != null) {
                    button2.setPadding(0, 0, 0, 0);
                }
            }
        }

        // Three cases follow: a remote picon loaded from the service's parentRef, a local picon,
        // or the service name on button2, which becomes a sized empty image button when button2 is
        // null.
        if (usePicons && !AppController.getInstance(activity).hasPicon(serviceRef) && AppController.getInstance(activity).findServiceByNameOrRef(null, serviceRef) != null && AppController.getInstance(activity).findServiceByNameOrRef(null, serviceRef).parentRef != null && AppController.getInstance(activity).findServiceByNameOrRef(null, serviceRef).parentRef.trim().length() > 0) {
            // No local picon yet: load it from the service's picon reference.
            String parentRef 	= AppController.getInstance(activity).findServiceByNameOrRef(null, serviceRef).parentRef;
            if (button2 != null) {
                button2.setVisibility(View.GONE);
            }

            button.setVisibility(View.VISIBLE);
            // The button is collapsed to 1 px until BitmapLoadCallback receives both candidate
            // widths and sizes it.
            button.getLayoutParams().width = 1;
            String ref2 	= AppController.getInstance(activity).findServiceByNameOrRef(null, serviceRef).parentRef;
            if (ref2 != null && ref2.trim().length() > 0) {
                try {
                    MainActivity mainActivity = DreamFragment.mainActivity;
                    if (mainActivity == null) {
                        // This exception is caught below, so with no activity the load is skipped
                        // silently.
                        throw new NullPointerException("You cannot start a load on a not yet attached View or a Fragment where getActivity() returns null (which usually occurs when getActivity() is called before the Fragment is attached or after the Fragment is destroyed).");
                    }
                    ((com.bumptech.glide.RequestBuilder) com.bumptech.glide.Glide.with(mainActivity).load(ref2).transform(new ImageTransform()))
                            .listener(new BitmapLoadCallback(this, ref2, button, serviceName, button2, largeWidth, width, clickable, serviceRef, event, numberView)).into(button);
                } catch (Exception ignored) {
                }
            }
        } else {
            // Local picon: the width is piconBaseWidth plus largeWidth or width, following
            // shouldUseLargePicons, and numberView takes the same width.
            if (usePicons && AppController.getInstance(activity).hasPicon(serviceRef)) {
                button.setImageBitmap(AppController.getInstance(activity).getPicon(serviceRef, false));
                if (button2 != null) {
                    button2.setVisibility(View.GONE);
                }

                button.setVisibility(View.VISIBLE);
                if (clickable) {
                    button.setOnClickListener(new PiconClickListener(this, serviceRef, event));
                    button.setOnLongClickListener(new PiconLongClickListener(this, serviceRef, event));
                }
                if (numberView != null && piconBackground == 2) {
                    numberView.setTextColor(piconTextColor);
                }

                if (AppController.getInstance(activity).shouldUseLargePicons()) {
                    button.getLayoutParams().width = piconBaseWidth + largeWidth;
                    if (numberView != null) {
                        numberView.getLayoutParams().width = largeWidth + piconBaseWidth;
                    }
                } else {
                    button.getLayoutParams().width = piconBaseWidth + width;
                    if (numberView != null) {
                        numberView.getLayoutParams().width = piconBaseWidth + width;
                    }
                }
            } else {
                // No picon: button2 shows the service name, and its width is set only when picons
                // are enabled, chosen by fixedPiconWidth.
                if (button2 != null) {
                    button.setVisibility(View.GONE);
                    if (usePicons) {
                        if (fixedPiconWidth) {
                            button2.getLayoutParams().width = largeWidth + piconBaseWidth;
                        } else {
                            button2.getLayoutParams().width = width + piconBaseWidth;
                        }
                    }

                    if (piconBackground == 2) {
                        button2.setTextColor(piconTextColor);
                    }

                    button2.setVisibility(View.VISIBLE);
                    if (numberView != null && piconBackground == 2) {
                        numberView.setTextColor(piconTextColor);
                    }

                    if (numberView != null) {
                        if (showNumber) {
                            // This overwrites the label set above and drops any title.
                            numberView.setText(String.valueOf(position + 1));
                        } else {
                            numberView.setText("");
                        }
                    }

                    button2.setText(serviceName);
                    if (clickable) {
                        button2.setOnClickListener(new PiconClickListener(this, serviceRef, event));
                        button2.setOnLongClickListener(new PiconLongClickListener(this, serviceRef, event));
                    }
                } else {
                    // Without button2 the image button is shown empty at the computed width, and
                    // false is returned.
                    button.setVisibility(View.VISIBLE);
                    if (fixedPiconWidth) {
                        button.getLayoutParams().width = largeWidth + piconBaseWidth;
                        return false;
                    }
                    button.getLayoutParams().width = width + piconBaseWidth;
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * With selected true every click toggles selection; otherwise a click opens the event unless
     * something is already selected, in which case it toggles too. Long clicks always reach
     * onEventSelected through EventLongClickListener.
     */
    public final void setClickListeners(View convertView, EpgEvent event, boolean selected) {
        final boolean finalSelected = selected;
        final EpgEvent finalEvent = event;
        final View finalConvertView = convertView;
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (finalSelected) {
                    onEventSelected(finalConvertView, finalEvent);
                } else {
                    AppController.log("Clicked on event " + (finalEvent != null ? finalEvent.getName() : "null"), false, false, false);
                    if (selectedEvents.size() == 0) {
                        openEvent(finalEvent);
                    } else {
                        onEventSelected(finalConvertView, finalEvent);
                    }
                }

            }
        });
        convertView.setOnLongClickListener(new EventLongClickListener(convertView, event, this));
    }

    /**
     * Callback for every action mode this adapter starts. It works on the adapter's fields, so
     * destroying the mode resets the adapter's selection.
     */
    private final class CompatiActionMode implements ActionMode.Callback {
        CompatiActionMode() {
        }

        @Override
        public final boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(getMenuRes(), menu);
            return true;
        }

        @Override
        public final boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Only the title is refreshed; returning false reports the menu as unchanged.
            if (DreamFragment.mainActivity == null || !isSelectionMode()) {
                return false;
            } else {
                String selText = DreamFragment.mainActivity.getResources().getString(R.string.selected);
                mode.setTitle(String.valueOf(selectedEvents.size()) + " " + selText);
                return false;
            }
        }

        @Override
        public final boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            try {
                MainActivity mainActivity = DreamFragment.mainActivity;
                if (mainActivity != null) {
                    // Menu items are handled as activity options; failures and a missing activity
                    // give false.
                    return mainActivity.onOptionsItemSelected(item);
                }
            } catch (Exception ignored) {
            }

            return false;
        }

        @Override
        public final void onDestroyActionMode(ActionMode mode) {
            // Cleared first so later starts see no open mode.
            actionMode = null;
            if (selectedView != null) {
                selectedView.setActivated(false);
            }

            Iterator viewIterator;
            if (isSelectionMode()) {
                viewIterator = selectedViews.iterator();

                while (viewIterator.hasNext()) {
                    View view = (View) viewIterator.next();
                    view.setActivated(false);
                    // Every view gets the background for selectedEvent as it stands before it is
                    // cleared below.
                    view.setBackgroundDrawable(getItemBackground(selectedEvent));
                }

                selectedViews.clear();
            }

            selectedEvents.clear();
            selectedEvent = null;
            if (host != null) {
                // Swipe-to-refresh is turned back on, then the host may switch it off again for
                // this page.
                host.setSwipeRefreshing(true);
                if (getListView() != null) {
                    host.updateSwipeRefreshForPage(getListView());
                } else {
                    host.setSwipeRefreshing(false);
                }
            }

            if (actionModeActive) {
                actionModeActive = false;
            }

        }
    }

    /**
     * Action codes come from preferences, defaulting to 2 for long clicks and 1 for short ones: 1
     * opens the single-service EPG, 2 queues a zap task, 3 streams. Other codes and unknown
     * services do nothing.
     */
    public final void handleClick(String serviceRef, boolean longClick, EpgEvent event) {
        String action;
        if (longClick) {
            action = Preferences.init(DreamFragment.mainActivity).getString2("picon_long_click", "2");
        } else {
            action = Preferences.init(DreamFragment.mainActivity).getString2("picon_short_click", "1");
        }

        if ("1".equals(action)) {
            ServiceItem service 	= AppController.getInstance(activity).findServiceByNameOrRef(null, serviceRef);

            if (service != null) {
                ServiceList bouquet = null;

                if (host != null) {
                    bouquet = host.getBouquet();
                }

                // The host's bouquet is kept only if it contains the service; otherwise the
                // bouquet found for the service is used.
                if (bouquet == null
                        || !bouquet.containsService(service)) {

                    bouquet = AppController.getInstance(activity).findBouquetForService(service);
                }
                if (host != null) {
                    host.showSingleEpgView(DreamFragment.mainActivity, bouquet, service, getListView(), this.bouquetKey);
                }
            }
        } else if ("2".equals(action)) {
            ServiceItem zapService 	= AppController.getInstance(activity).findServiceByNameOrRef(null, serviceRef);

            if (zapService != null) {
                TaskManager.getInstance(DreamFragment.mainActivity).addTask(new ZapTask("Zap to " + zapService.serviceName,
                        2, zapService, true));
            }
        } else if ("3".equals(action)) {
            ServiceItem streamService 	= AppController.getInstance(activity).findServiceByNameOrRef(null, serviceRef);

            if (streamService != null) {
                AppController.getInstance(DreamFragment.mainActivity).streamService(streamService, DreamFragment.mainActivity);
            }
        }
    }

    /**
     * Mode 1 paints the light colour and mode 2 the dark one; any other mode leaves the layout's
     * background untouched.
     */
    public final void applyBackground(LinearLayout layout) {
        if (layout != null) {
            int color = 0;
            if (this.piconBackground == 1) {
                if (this.piconBackground == 1) {
                    color = this.piconBackgroundLight;
                } else if (this.piconBackground == 2) {
                    color = this.piconBackgroundDark;
                }

                layout.setBackgroundColor(color);
            } else if (this.piconBackground == 2) {
                if (this.piconBackground == 1) {
                    color = this.piconBackgroundLight;
                } else if (this.piconBackground == 2) {
                    color = this.piconBackgroundDark;
                }

                layout.setBackgroundColor(color);
            }

        }
    }

    /**
     * True only when both are null, so onPostExecute treats every index of a reloaded page as
     * changed; subclasses can override it to compare events.
     */
    public boolean isSameEvent(EpgEvent oldItem, EpgEvent newItem) {
        return oldItem == null && newItem == null;
    }
}

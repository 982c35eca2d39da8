/*
 * A list adapter for the autotimers table. queryCursor supplies the rows, getColumnMap resolves
 * the column indexes once per cursor, and createEvent turns each row into an AutoTimer.
 * onBindViewHolder then shows that AutoTimer with its name, search text and services, greyed when
 * disabled. The total count goes out through saveLocations on each page change, and openEvent
 * hands a tapped timer to the editor.
 */
package app.timers;

import android.app.Activity;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;

import app.autotimer.AutoTimer;
import app.datepicker.DreamFragment;
import app.epg.AppController;
import app.epg.list.BaseEPGPagerAdapter;
import app.epg.list.BaseEpgAdapter;
import app.epg.list.CursorItem;
import app.model.EpgEvent;
import de.zenrotec.dreamepg.player.R;

/**
 * The autotimers tab: the receiver's autotimers as stored in the autotimer table, one row each
 * with its name, search text and services, a disabled one greyed. A tap opens the autotimer
 * editor; the count goes to the tab title ("TIMER_COUNT_AUTOTIMER").
 */
public final class AutoTimerAdapter extends BaseEpgAdapter<AutoTimerAdapter.AutoTimerViewHolder> {
    /**
     * The row layout inflated for every item, so the same adapter can serve layouts that differ in
     * which views they contain.
     */
    public final int itemLayoutId;
    /**
     * A separate Activity from the one passed to the base class; here it is used only to look up
     * the all-services label.
     */
    public final Activity context;

    public AutoTimerAdapter(Activity context, int itemLayoutId, Activity activity, DreamFragment fragment, RecyclerView recyclerView,
                            AutoTimerDiffCallback diffCallback, BaseEPGPagerAdapter pagerAdapter, int headerIndex) {
        super(activity, fragment, recyclerView, diffCallback, pagerAdapter, headerIndex);
        this.context = context;
        this.itemLayoutId = itemLayoutId;
        // bouquetKey is assigned before reloadPage runs, so the load started from the constructor
        // already sees it.
        this.bouquetKey = "Autotimer";
        reloadPage(null, null, false);
    }

    public static final class AutoTimerViewHolder extends RecyclerView.ViewHolder {
        public final TextView nameLabel;
        public final TextView matchLabel;
        public final TextView servicesLabel;
        public final ImageView stateIcon;
        public final LinearLayout leftLayout;

        public AutoTimerViewHolder(@NonNull View itemView) {
            super(itemView);
            nameLabel = itemView.findViewById(R.id.eventNameLabel);
            matchLabel = itemView.findViewById(R.id.eventTimeLabel);
            servicesLabel = itemView.findViewById(R.id.eventAfterlabel);
            stateIcon = itemView.findViewById(R.id.imageButtonTimer);
            leftLayout = itemView.findViewById(R.id.layoutLeft);
        }
    }

    /** Column indexes of the autotimer table. */
    public static final class Columns implements CursorItem {
        /**
         * Holds the column indexes, not values, so each row is read by index without repeated name
         * lookups.
         */
        public int aid, title, match, after, before, afterEvent, timerFrom, timerTo, location, offset, searchCase, searchType,
                avoidDuplicate, justPlay, maxDuration, enabled, series, vps, bouquets, serviceRefs, tags, include, exclude,
                counter, left, counterFormat, encoding, lastBegin, lastActivation;
    }

    @Override
    public final CursorItem getColumnMap(Cursor cursor) {
        Columns c = new Columns();
        // getColumnIndexOrThrow throws IllegalArgumentException for a missing column, so a table
        // without any of these names fails here rather than reading index -1.
        c.aid = cursor.getColumnIndexOrThrow("aid");
        c.title = cursor.getColumnIndexOrThrow("title");
        c.match = cursor.getColumnIndexOrThrow("match");
        c.after = cursor.getColumnIndexOrThrow("after");
        c.before = cursor.getColumnIndexOrThrow("before");
        c.afterEvent = cursor.getColumnIndexOrThrow("afterevent");
        c.timerFrom = cursor.getColumnIndexOrThrow("timerfrom");
        c.timerTo = cursor.getColumnIndexOrThrow("timerto");
        c.location = cursor.getColumnIndexOrThrow("location");
        c.offset = cursor.getColumnIndexOrThrow("offset");
        c.searchCase = cursor.getColumnIndexOrThrow("searchcase");
        c.searchType = cursor.getColumnIndexOrThrow("searchtype");
        c.avoidDuplicate = cursor.getColumnIndexOrThrow("avoidduplicate");
        c.justPlay = cursor.getColumnIndexOrThrow("justplay");
        c.maxDuration = cursor.getColumnIndexOrThrow("maxduration");
        c.enabled = cursor.getColumnIndexOrThrow("enabled");
        c.series = cursor.getColumnIndexOrThrow("series");
        c.vps = cursor.getColumnIndexOrThrow("vps");
        c.bouquets = cursor.getColumnIndexOrThrow("bouquets");
        c.serviceRefs = cursor.getColumnIndexOrThrow("servicerefs");
        c.tags = cursor.getColumnIndexOrThrow("tags");
        c.include = cursor.getColumnIndexOrThrow("include");
        c.exclude = cursor.getColumnIndexOrThrow("exclude");
        c.counter = cursor.getColumnIndexOrThrow("counter");
        c.left = cursor.getColumnIndexOrThrow("left");
        c.counterFormat = cursor.getColumnIndexOrThrow("counterformat");
        c.encoding = cursor.getColumnIndexOrThrow("encoding");
        c.lastBegin = cursor.getColumnIndexOrThrow("lastbegin");
        c.lastActivation = cursor.getColumnIndexOrThrow("lastactivation");
        return c;
    }

    /**
     * Clears the target first, so a list that already holds entries ends up with only the new
     * ones. Null or empty text leaves it empty. String.split drops trailing empty parts, so "a,b,"
     * gives [a, b], while an empty middle part, as in "a,,b", is kept as "".
     */
    private static void addAll(java.util.List<String> list, String commaText) {
        list.clear();
        if (commaText != null && commaText.length() > 0) {
            list.addAll(Arrays.asList(commaText.split(",")));
        }
    }

    /** The stored autotimer of the row (the reverse of DatabaseHelper.fillTimerValues). */
    @Override
    public final EpgEvent createEvent(Cursor cursor, CursorItem cursorItem) {
        Columns c = (Columns) cursorItem;
        AutoTimer timer = new AutoTimer();
        timer.setId(cursor.getString(c.aid));
        timer.setTitle(cursor.getString(c.title));
        timer.setMatch(cursor.getString(c.match));
        timer.dateFrom = cursor.getString(c.after);
        timer.endTime = cursor.getString(c.before);
        timer.afterEvent = cursor.getString(c.afterEvent);
        timer.timeFrom = cursor.getString(c.timerFrom);
        timer.timeTo = cursor.getString(c.timerTo);
        timer.location = cursor.getString(c.location);
        timer.offset = cursor.getString(c.offset);
        timer.searchCase = cursor.getString(c.searchCase);
        timer.searchType = cursor.getString(c.searchType);
        timer.setAvoidDuplicateDescription(cursor.getInt(c.avoidDuplicate));
        // Only the stored value 1 counts as true; 0 and any other number read as false. The same
        // holds for enabled, series and vps.
        timer.justPlay = cursor.getInt(c.justPlay) == 1;
        timer.maxDuration = cursor.getInt(c.maxDuration);
        timer.enabled = cursor.getInt(c.enabled) == 1;
        timer.setSeries(cursor.getInt(c.series) == 1);
        timer.setVps(cursor.getInt(c.vps) == 1);
        // The bouquet, service and tag lists of the new AutoTimer are filled in place from
        // comma-separated text.
        addAll(timer.bouquets, cursor.getString(c.bouquets));
        addAll(timer.services, cursor.getString(c.serviceRefs));
        addAll(timer.tagList, cursor.getString(c.tags));
        timer.setIncludedTags(cursor.getString(c.include));
        timer.setExcludedTags(cursor.getString(c.exclude));
        timer.counter = cursor.getInt(c.counter);
        timer.left = cursor.getInt(c.left);
        timer.counterFormat = cursor.getString(c.counterFormat);
        timer.encoding = cursor.getString(c.encoding);
        timer.lastBegin = cursor.getString(c.lastBegin);
        timer.lastActivation = cursor.getString(c.lastActivation);
        // The cursor row is recorded as the timer's position in the list.
        timer.position = cursor.getPosition();
        return timer;
    }

    @Override
    public final Cursor queryCursor() {
        return AppController.getInstance(activity).database.getAutotimerCursor();
    }

    @Override
    public final void onPageChanged(int totalCount, java.util.List<EpgEvent> items) {
        AppController.getInstance(activity).saveLocations(totalCount, "TIMER_COUNT_AUTOTIMER");
    }

    @Override
    public final int getEmptyTextRes() {
        return R.string.no_autotimer;
    }

    @Override
    public final boolean isSelectionMode() {
        return true;
    }

    @Override
    public final int getMenuRes() {
        return R.menu.menu_actionbar_autotimer;
    }

    /** A tap opens the autotimer in its editor. */
    @Override
    public final void openEvent(EpgEvent event) {
        // The cast relies on this adapter's events being the AutoTimer objects built by
        // createEvent.
        host.showAutoTimerEditor(DreamFragment.mainActivity, (AutoTimer) event, false, false);
    }

    @NonNull
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new AutoTimerViewHolder(LayoutInflater.from(activity).inflate(itemLayoutId, parent, false));
    }

    @Override
    public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        AutoTimerViewHolder holder = (AutoTimerViewHolder) viewHolder;
        EpgEvent event = getItem(position, true);
        // Placeholder or non-AutoTimer rows get cleared labels and return before any click
        // listener is attached. The clearing matters because recycled holders would otherwise
        // still show another timer's text.
        if (event.placeholder || !(event instanceof AutoTimer)) {
            holder.nameLabel.setText("");
            holder.matchLabel.setText("");
            holder.servicesLabel.setText("");
            return;
        }
        AutoTimer timer = (AutoTimer) event;
        setClickListeners(holder.itemView, event, false);
        updateBackground(holder.itemView, event);
        holder.nameLabel.setText(timer.getTitle());
        holder.matchLabel.setText(timer.getMatch());
        // The services text is preferred, then the bouquets text. If both are empty the row shows
        // the all-services label, so an autotimer with no services and no bouquets reads as
        // covering all services.
        String services = timer.getServices().length() > 0 ? timer.getServices() : timer.getBouquets();
        holder.servicesLabel.setText(services.length() > 0 ? services : context.getString(R.string.autotimer_all_services));
        // Disabled autotimers are drawn at half opacity on the name and search text only; the
        // services label keeps full opacity.
        float alpha = timer.isEnabled() ? 1f : 0.5f;
        holder.nameLabel.setAlpha(alpha);
        holder.matchLabel.setAlpha(alpha);
        // The check is needed because findViewById returns null when the inflated layout has no
        // view with that id, and itemLayoutId can point to such a layout.
        if (holder.stateIcon != null) {
            // Enabled autotimers show the list timer icon and disabled ones the offline timer
            // icon, both taken from the current theme.
            holder.stateIcon.setImageDrawable(AppController.getInstance(activity).getThemeDrawable(timer.isEnabled() ? R.attr.icon_list_timer : R.attr.icon_timer_offline));
        }
    }
}

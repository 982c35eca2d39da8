/*
 * Lists the services whose title contains the search text in a RecyclerView, with one row per
 * service reference, by extending BaseEpgAdapter. queryCursor builds the SQL selection from the
 * stored query, and getColumnMap resolves the column indices. createEvent turns each row into an
 * EpgEvent that holds the service title, reference and bouquet name. onBindViewHolder blanks
 * placeholder rows; real rows get click handlers, labels and either a picon or the fallback logo.
 * isSameEvent widens the base comparison so that two entries also match when both service
 * reference and bouquet agree.
 */
package app.epg.search;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import app.datepicker.DreamFragment;
import app.epg.AppController;
import app.model.EpgEvent;
import app.database.DatabaseHelper;
import app.epg.list.BaseEPGPagerAdapter;
import app.epg.list.BaseEpgAdapter;
import app.epg.list.CursorItem;

import de.zenrotec.dreamepg.player.R;

import java.util.List;

import app.main.Preferences;

public final class ServiceSearchAdapter extends BaseEpgAdapter<ServiceSearchAdapter.ServiceViewHolder> {
    /**
     * Search text: setFilter replaces it, and queryCursor reads it on each query.
     */
    public String query;
    /**
     * Theme drawable shown whenever bindEventViews returns false.
     */
    public final Drawable placeholderLogo;
    /**
     * Set to true in the constructor and final, so onEventSelected always delegates.
     */
    public final boolean clickable;
    /**
     * Read once from resources: bouquetLabel prefixes a bouquet name, and notInBouquetLabel stands
     * alone when a row has none.
     */
    public final String notInBouquetLabel;
    public final String bouquetLabel;
    public final boolean hideLogo;
    public final int itemLayoutRes;
    /**
     * Read once from the picon_size preference and passed to bindEventViews for each row.
     */
    public final Integer piconSize;

    public ServiceSearchAdapter(Activity context, Activity activity, DreamFragment fragment,
                                RecyclerView recyclerView, String query, boolean hideLogo,
                                String bouquetId, DiffUtil.ItemCallback<EpgEvent> eventLoader,
                                BaseEPGPagerAdapter outerAdapter, int type) {
        super(activity, fragment, recyclerView, eventLoader, outerAdapter, type);
        // bouquetKey is the key under which setRowPosition saves the scroll position.
        this.bouquetKey = bouquetId;
        this.query = query;
        this.clickable = true;
        this.placeholderLogo = AppController.getInstance(context).getThemeDrawable(R.attr.icon_bouquets_enabled);
        this.hideLogo = hideLogo;
        this.itemLayoutRes = R.layout.listitem_event_search; // Current layout
        this.bouquetLabel = context.getString(R.string.bq_line);
        this.notInBouquetLabel = context.getString(R.string.svc_not_in_bq);
        this.piconSize = Preferences.init(context).getInteger(0, "picon_size");
        // Runs last, after the query and every other field are assigned.
        this.reloadPage(null, null, false);
    }

    /**
     * Indices of the three columns that createEvent reads, resolved for each cursor by
     * getColumnMap.
     */
    public static final class ServiceColumns implements CursorItem {
        public int titleIndex;
        public int serviceRefIndex;
        public int bouquetIndex;
    }

    @Override
    public final CursorItem getColumnMap(Cursor cursor) {
        ServiceColumns columns = new ServiceColumns();
        // Throws IllegalArgumentException if view_services lacks any of these three columns.
        columns.serviceRefIndex = cursor.getColumnIndexOrThrow("serviceref");
        columns.titleIndex = cursor.getColumnIndexOrThrow("title");
        columns.bouquetIndex = cursor.getColumnIndexOrThrow("bouquet");
        return columns;
    }

    @Override
    public final EpgEvent createEvent(Cursor cursor, CursorItem columns) {
        EpgEvent event = new EpgEvent();
        ServiceColumns cols = (ServiceColumns)columns;
        event.setTitle(cursor.getString(cols.titleIndex));
        event.setServiceRef(cursor.getString(cols.serviceRefIndex));
        // The title column also serves as the service name, so both fields hold the same text.
        event.setServiceName(cursor.getString(cols.titleIndex));
        event.bouquetName = cursor.getString(cols.bouquetIndex);
        return event;
    }

    @Override
    public final int getEmptyTextRes() {
        return R.string.search_no_services;
    }

    @Override
    public final int getMenuRes() {
        return R.menu.menu_actionbar_services;
    }

    @Override
    public final boolean isSelectionMode() {
        return true;
    }

    @Override
    public final void setFilter(String query) {
        // Only stores the text; the new query takes effect on the next reload, such as the one in
        // setRowPosition.
        this.query = query;
    }

    @Override
    public final Cursor queryCursor() {
        DatabaseHelper database = AppController.getInstance(activity).database;
        // Matches the text anywhere in the title; for the query news, and if escapeSqlString
        // leaves it unchanged, the selection is title LIKE "%news%".
        String selection = "title LIKE \"%" + DatabaseHelper.escapeSqlString(query) + "%\"";
        // Selects all columns of view_services, grouped by serviceref so each service appears
        // once, and ordered by bqid, then title, then serviceref.
        return database.db.query("view_services", null, selection, null, "serviceref", null, "bqid,title,serviceref");
    }

    @Override
    public final boolean isSameEvent(EpgEvent event1, EpgEvent event2) {
        // The checks below run only when the base comparison says the events differ.
        if (!super.isSameEvent(event1, event2)) {
            // Both a non-null, equal service reference and a non-null, equal bouquet name are
            // required; two events with reference X where the first has a null bouquet name
            // compare as different.
            if (event1.getServiceRef() == null || !(event1.getServiceRef().equals(event2.getServiceRef())))
                return false;

            boolean sameBouquet = false;
            if (event1.bouquetName != null)
                if (event1.bouquetName.equals(event2.bouquetName))
                    sameBouquet = true;
            return sameBouquet;
        }

        return true;
    }

    @Override
    public final void setRowPosition(int position) {
        // Redraws the row, saves the scroll position when a host exists, then reloads; the
        // position argument is used only for the redraw.
        refreshRow(position);
        if (host != null)
            host.saveViewPosition(recyclerView, bouquetKey);

        reloadPage(null, null, false);
    }

    @Override
    public final boolean onEventSelected(View view, EpgEvent epgEvent) {
        if (clickable){
            super.onEventSelected(view, epgEvent);
            return true;
        }

        return false;
    }

    @Override
    public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holderPar, final int position) {
        ServiceViewHolder holder = (ServiceViewHolder)holderPar;

        final EpgEvent item = getItem(position, true);

        // Placeholder rows are blanked, their listeners cleared, and return before background and
        // logo are set.
        if (item.placeholder) {
            holder.nameLabel.setText("");
            holder.timeLabel.setText("");
            holder.afterLabel.setText("");
            holder.itemView.setOnClickListener(null);
            holder.itemView.setOnLongClickListener(null);
            holder.logoImageButton.setVisibility(View.GONE);
            holder.logoButton.setVisibility(View.GONE);
            holder.channelNameLabel.setVisibility(View.GONE);
            return;
        } else {

            // When getWidthRes() is not -1, it sets the name text size in sp and getLayoutType()
            // sets the time label size; otherwise the layout's own sizes remain.
            if (getWidthRes() != -1) {
                holder.nameLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, getWidthRes());
                holder.timeLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, getLayoutType());
            }
        }

        // New listeners are created on each bind so they capture the item now at this position,
        // which replaces the ones a recycled view carried.
        View.OnClickListener oclEvent = new ServiceClickListener(ServiceSearchAdapter.this, item);
        View.OnLongClickListener ololcEvent = new ServiceLongClickListener(ServiceSearchAdapter.this, item);

        holder.itemView.setOnClickListener(oclEvent);
        holder.itemView.setOnLongClickListener(ololcEvent);

        updateBackground(holder.itemView, item);

        holder.nameLabel.setText(item.getTitle());
        holder.timeLabel.setText(item.getServiceRef());

        String afterLabelText;
        // A null or empty bouquet name counts as not in a bouquet; a bouquet named Favourites
        // gives the bq_line string, a space, then Favourites.
        if (item.bouquetName != null && item.bouquetName.length() > 0)
            afterLabelText = bouquetLabel + " " + item.bouquetName;
        else
            afterLabelText = notInBouquetLabel;

        holder.afterLabel.setText(afterLabelText);

        // When this returns false, the placeholder logo is shown centered at its own size;
        // otherwise the bound image is scaled to fit.
        if (!bindEventViews(item.getServiceRef(), item.getServiceName(), holder.logoImageButton,
                null, position, !hideLogo, item, holder.channelNameLabel,
                false, false, piconSize, largePages)) {
            holder.logoImageButton.setImageDrawable(placeholderLogo);
            holder.logoImageButton.setScaleType(ImageView.ScaleType.CENTER);
        } else {
            holder.logoImageButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }

        // Process logo button visibility
        holder.logoButton.setVisibility(View.GONE);
    }

    @NonNull
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        // Inflates the row with attachToRoot set to false, since RecyclerView attaches the row
        // view itself.
        return new ServiceViewHolder(inflater.inflate(itemLayoutRes, parent, false));
    }

    @Override
    public final void onPageChanged(int count, List<EpgEvent> loaded) {
        // Passes the count to saveLocations under SERVICES_SEARCH_COUNT, using the AppController
        // for DreamFragment.mainActivity rather than this adapter's activity.
        AppController.getInstance(DreamFragment.mainActivity).saveLocations(count, "SERVICES_SEARCH_COUNT");
    }

    @Override
    public final void setScrollPosition(int scrollPosition) {
    }

    /**
     * Looks up the row views once per inflated row; an id that is missing from the layout leaves
     * its field null.
     */
    public static final class ServiceViewHolder extends RecyclerView.ViewHolder {
        public final TextView nameLabel, timeLabel, afterLabel, channelNameLabel;
        public final ImageButton logoImageButton;
        public final Button logoButton;

        public ServiceViewHolder(@NonNull View itemView) {
            super(itemView);
            nameLabel = itemView.findViewById(R.id.eventNameLabel);
            timeLabel = itemView.findViewById(R.id.eventTimeLabel);
            afterLabel = itemView.findViewById(R.id.eventAfterlabel);
            logoImageButton = itemView.findViewById(R.id.imageButtonLogo);
            logoButton = itemView.findViewById(R.id.buttonLogo);
            channelNameLabel = itemView.findViewById(R.id.channelName);
        }
    }
}

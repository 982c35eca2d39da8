/*
 * Lists bouquets to pick from in a RecyclerView. All of them load as one page from AppController's
 * bouquet list, optionally followed by two "all services" entries for TV and radio. The
 * constructor and setRowPosition both call reloadPage, which comes back through loadPage.
 * onBindViewHolder marks the navigator's active bouquet with bold text and a selection background.
 * A tap runs ClickHandler kind 0, which makes the tapped bouquet active and saves it with
 * initialFilter. Items are diffed by key through BouquetDiffCallback and isSameEvent.
 */
package app.bouquet;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.CursorListAdapter;
import app.datepicker.DreamFragment;
import app.epg.AppController;
import app.epg.list.BaseEpgAdapter;
import app.model.EpgEvent;
import app.model.ServiceItem;
import app.model.ServiceList;

import de.zenrotec.dreamepg.player.R;

import java.util.ArrayList;
import java.util.List;

public final class BouquetSelectionAdapter extends CursorListAdapter<BouquetSelectionAdapter.SelectionViewHolder> {

    /**
     * Returned as pageNumber, since every bouquet fits in page 0.
     */
    public static final int DEFAULT_POSITION = 0;
    public final DreamFragment navigator;
    public final Integer excludedId;
    public final boolean includeAll;
    public final String initialFilter;
    public final Drawable tvIcon;
    public final Drawable radioIcon;
    public final int itemLayout;

    @Override
    public final int getPageSize() {
        // A page size far above any bouquet count keeps the whole list in one page.
        return 10000;
    }

    @Override
    public final boolean isSelectionMode() {
        // Selection mode is off, so taps pick a bouquet instead of marking rows.
        return false;
    }

    public BouquetSelectionAdapter(FragmentActivity ac, RecyclerView list, DreamFragment navigator, String initialFilter, boolean includeAll) {
        super(ac, list, new BouquetDiffCallback());
        this.bouquetKey = "BouquetSelection";
        this.initialFilter = initialFilter;
        this.includeAll = includeAll;
        // Icons are resolved once from the theme and shared by every row.
        this.tvIcon = AppController.getInstance(ac).getThemeDrawable(R.attr.icon_bq_tv);
        this.radioIcon = AppController.getInstance(ac).getThemeDrawable(R.attr.icon_bq_radio);
        this.itemLayout = R.layout.listitem_bouquet_selection;
        this.navigator = navigator;
        this.excludedId = null;

        // Fills the list at creation time.
        this.reloadPage(null, null, false);
    }

    @Override
    public final BaseEpgAdapter.PageResult loadPage(int pageSize, int totalPages, ServiceList list, ServiceItem item) {
        BaseEpgAdapter.PageResult pageResult = new BaseEpgAdapter.PageResult();
        ArrayList<EpgEvent> result = new ArrayList<>();

        if (excludedId != null) {
            for (ServiceList bq : AppController.getInstance(DreamFragment.mainActivity).getBouquets()) {
                if (!excludedId.toString().equals(bq.bouquetId)) {
                    result.add(bq);
                }
            }
        } else {
            result.addAll(AppController.getInstance(DreamFragment.mainActivity).getBouquets());
        }

        // The two entries are added after the real bouquets, with the fixed ids ALL_TV and
        // ALL_RADIO. The radio one is flagged so it gets the radio icon.
        if (includeAll) {
            ServiceList tv = new ServiceList(0);
            tv.setBouquetName(DreamFragment.mainActivity.getString(R.string.all_services_tv));
            tv.bouquetId = "ALL_TV";
            result.add(tv);

            ServiceList radio = new ServiceList(0);
            radio.setBouquetName(DreamFragment.mainActivity.getString(R.string.all_services_radio));
            radio.bouquetId = "ALL_RADIO";
            radio.radio = true;
            result.add(radio);
        }

        pageResult.items = result;
        // totalCount equals the item count, so the result is a single complete page.
        pageResult.totalCount = result.size();
        pageResult.pageNumber = DEFAULT_POSITION;
        return pageResult;
    }

    @Override
    public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        SelectionViewHolder viewHolder = (SelectionViewHolder) holder;

        ServiceList item = (ServiceList) getItem(position, true);

        viewHolder.label.setText(item.bouquetName);

        if (item.radio) {
            viewHolder.logo.setImageDrawable(radioIcon);
        } else {
            viewHolder.logo.setImageDrawable(tvIcon);
        }

        // Marks the row whose bouquetId equals the navigator's active bouquet's id. item.bouquetId
        // is dereferenced here, so every listed item needs a non-null id.
        if (navigator != null && navigator.getBouquet() != null && item.bouquetId.equals(navigator.getBouquet().bouquetId)) {
            if (AppController.getInstance(DreamFragment.mainActivity).isDarkTheme()) {
                viewHolder.selectionLine.setBackgroundResource(R.drawable.chip_selection_dark);
            } else {
                viewHolder.selectionLine.setBackgroundResource(R.drawable.chip_selection);
            }
            viewHolder.label.setTypeface(null, Typeface.BOLD);
        } else {
            // Rows are recycled, so a row that is not active must have its bold text and
            // background reset, or it would keep a previous highlight.
            viewHolder.label.setTypeface(null, Typeface.NORMAL);
            viewHolder.selectionLine.setBackgroundDrawable(null);
        }

        // Kind 0 of ClickHandler handles a tap on the whole row.
        viewHolder.itemView.setOnClickListener(new ClickHandler(this, holder, 0));
        viewHolder.label.setOnClickListener(new com.google.android.material.snackbar.a_2(this, holder, 1));
    }

    @NonNull
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated against the parent for layout params but not attached; the RecyclerView
        // attaches it.
        View view = LayoutInflater.from(activity).inflate(itemLayout, parent, false);
        return new SelectionViewHolder(view);
    }

    @Override
    public final void onPageChanged(int position, List items) {
        // Reports each loaded page to AppController under the SPINNER_BQ_AVAILABLE tag, without
        // using the page or its items.
        AppController.getInstance(DreamFragment.mainActivity).saveLocations("", "SPINNER_BQ_AVAILABLE");
    }

    @Override
    public final void setRowPosition(int position) {
        reloadPage(null, null, false);
    }

    @Override
    public final boolean isSameEvent(EpgEvent a, EpgEvent b) {
        // Two events also count as the same when both exist and their non-null keys are equal.
        // This is the same rule BouquetDiffCallback uses.
        return super.isSameEvent(a, b) || (a != null && b != null && a.getKey() != null && a.getKey().equals(b.getKey()));
    }

    public static final class SelectionViewHolder extends RecyclerView.ViewHolder {
        public final TextView label;
        public final ImageView logo;
        public final RelativeLayout selectionLine;

        public SelectionViewHolder(@NonNull View itemView) {
            super(itemView);
            label = itemView.findViewById(R.id.bouquetText);
            logo = itemView.findViewById(R.id.imageButtonLogo);
            selectionLine = itemView.findViewById(R.id.layoutSelectionLine);
        }
    }
}

/*
 * Serves as a single click listener whose action depends on kind. With kind 0, o is a
 * BouquetSelectionAdapter and o2 the tapped row's holder: the bouquet at that row becomes the
 * navigator's active one and is saved with the adapter's initialFilter. With any other kind, o is
 * an EventDetailFragment asked to show the EpgEvent in o2. The casts throw if the objects do not
 * fit the kind.
 */
package app.bouquet;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.data.EventDetailFragment;
import app.datepicker.DreamFragment;
import app.epg.AppController;
import app.model.EpgEvent;
import app.model.ServiceList;

public final class ClickHandler implements View.OnClickListener {
    public final Object o, o2;
    public final int kind;

    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 0:
                BouquetSelectionAdapter selectionAdapter = (BouquetSelectionAdapter)o;
                RecyclerView.ViewHolder holder = (RecyclerView.ViewHolder)o2;
                // Read at click time rather than bind time, so the current row is used even after
                // items shift.
                int position = holder.getAdapterPosition();
                ServiceList bouquet = (ServiceList)selectionAdapter.getItem(position, true);
                if (selectionAdapter.navigator != null) {
                    selectionAdapter.navigator.setActiveBouquet(bouquet);
                }
                AppController.getInstance(DreamFragment.mainActivity).saveLocations(bouquet, selectionAdapter.initialFilter);
                break;
            default:
                ((EventDetailFragment) o).showNextEvent((EpgEvent) o2);
                break;
        }
    }

    public ClickHandler(Object o, Object o2, int kind) {
        this.kind = kind;
        this.o = o;
        this.o2 = o2;
    }
}

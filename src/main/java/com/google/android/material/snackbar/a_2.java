package com.google.android.material.snackbar;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.bouquet.BouquetSelectionAdapter;
import app.data.EventDetailFragment;
import app.datepicker.DreamFragment;
import app.epg.AppController;
import app.model.EpgEvent;
import app.model.ServiceList;

/** Click listener picked by kind: 1 makes the clicked row's bouquet the active one (as a click on the row does), 2 shows the previous event in the details. */
public final class a_2 implements View.OnClickListener {
    public final Object owner;
    public final Object value;
    public final int kind;

    public a_2(Object owner, Object value, int kind) {
        this.owner = owner;
        this.value = value;
        this.kind = kind;
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 1:
                BouquetSelectionAdapter adapter = (BouquetSelectionAdapter) owner;
                // Read at click time, so it follows the row after items move
                int position = ((RecyclerView.ViewHolder) value).getAdapterPosition();
                ServiceList bouquet = (ServiceList) adapter.getItem(position, true);
                if (adapter.navigator != null) {
                    adapter.navigator.setActiveBouquet(bouquet);
                }
                AppController.getInstance(DreamFragment.mainActivity).saveLocations(bouquet, adapter.initialFilter);
                break;
            default:
                // showNextEvent moves to the list's previous event, like a swipe to the right
                ((EventDetailFragment) owner).showNextEvent((EpgEvent) value);
                break;
        }
    }
}

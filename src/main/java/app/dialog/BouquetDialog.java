package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import de.zenrotec.dreamepg.player.R;
import de.zenrotec.dreamepg.ui.StatefulLayoutManager;

import app.bouquet.BouquetSelectionAdapter;
import app.datepicker.DreamFragment;

/**
 * Bottom sheet listing the bouquets; the listener's bouquet is marked. A tap makes the bouquet the
 * listener's active one and fires eventName with it (BouquetSelectionAdapter does both).
 */
public final class BouquetDialog extends BottomSheetDialogFragment {
    /** The screen whose bouquet is chosen. */
    public DreamFragment listener;
    /** The app controller event fired with the chosen ServiceList. */
    public String eventName;
    /** Adds entries for all TV and all radio services after the bouquets. */
    public boolean includeAll;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dialog_select_sheet, container, false);
        ((TextView) view.findViewById(R.id.textViewSheetTitle)).setText(R.string.bouquets);
        view.findViewById(R.id.listViewSheet).setVisibility(View.GONE);
        RecyclerView list = (RecyclerView) view.findViewById(R.id.recyclerViewSheet);
        list.setVisibility(View.VISIBLE);
        list.setLayoutManager(new StatefulLayoutManager(getActivity()));
        list.setAdapter(new BouquetSelectionAdapter(getActivity(), list, listener != null ? listener : DreamFragment.mainActivity.findCurrentFragment(false), eventName, includeAll));
        return view;
    }
}

package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import de.zenrotec.dreamepg.player.R;

import app.adapters.ServiceListAdapter2;
import app.datepicker.DreamFragment;
import app.epg.AppController;
import app.model.ServiceList;

/**
 * Bottom sheet listing the services of the listener's bouquet. A tap fires eventName with the
 * chosen ServiceItem; the listener closes the sheet when it handles the event.
 */
public final class ServiceDialogFragment extends BottomSheetDialogFragment {
    /** The screen whose bouquet is listed. */
    public DreamFragment listener;
    /** The app controller event fired with the chosen service. */
    public String eventName;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dialog_select_sheet, container, false);
        view.findViewById(R.id.recyclerViewSheet).setVisibility(View.GONE);
        ServiceList bouquet = listener != null ? listener.getBouquet() : null;
        TextView title = (TextView) view.findViewById(R.id.textViewSheetTitle);
        title.setText(bouquet != null ? bouquet.bouquetName : getString(R.string.service2));
        ListView list = (ListView) view.findViewById(R.id.listViewSheet);
        list.setVisibility(View.VISIBLE);
        // The sheet scrolls its list itself instead of being dragged by it
        list.setNestedScrollingEnabled(true);
        final ServiceListAdapter2 adapter = new ServiceListAdapter2(DreamFragment.mainActivity, bouquet);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
                AppController.getInstance(getActivity()).saveLocations(adapter.getItem(position), eventName);
            }
        });
        return view;
    }
}

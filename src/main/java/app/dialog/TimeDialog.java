package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import de.zenrotec.dreamepg.player.R;

import app.database.DatabaseHelper;
import app.epg.AppController;
import app.model.DatedMessage;
import app.model.EpgEvent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Bottom sheet of times to jump to: the overview times of the now view ("Now", prime time, the
 * hours), or with showToday every full hour of today. A tap fires type with an EpgEvent whose
 * pagePosition is the entry's index and whose start is its time.
 */
public final class TimeDialog extends BottomSheetDialogFragment {
    /** The app controller event fired with the chosen time. */
    public String type;
    /** Title of the sheet; empty for the default. */
    public String fragment = "";
    public boolean showToday;

    /** Every full hour of today in the configured time zone. */
    public static List<DatedMessage> todayHours() {
        ArrayList<DatedMessage> list = new ArrayList<>();
        Calendar hour = Calendar.getInstance(AppController.getConfiguredTimeZone());
        hour.set(Calendar.HOUR_OF_DAY, 0);
        hour.set(Calendar.MINUTE, 0);
        hour.set(Calendar.SECOND, 0);
        hour.set(Calendar.MILLISECOND, 0);
        for (int i = 0; i < 24; i++) {
            list.add(new DatedMessage(hour.getTime(), DatabaseHelper.getTimeFormat().format(hour.getTime())));
            hour.add(Calendar.HOUR_OF_DAY, 1);
        }
        return list;
    }

    @Override
    @SuppressWarnings("unchecked")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dialog_select_sheet, container, false);
        view.findViewById(R.id.recyclerViewSheet).setVisibility(View.GONE);
        ((TextView) view.findViewById(R.id.textViewSheetTitle)).setText(fragment != null && fragment.length() > 0 ? fragment : getString(R.string.time));
        final List<DatedMessage> times = showToday ? todayHours() : (List<DatedMessage>) AppController.getInstance(getActivity()).buildOverviewList(0, true, false, false);
        ListView list = (ListView) view.findViewById(R.id.listViewSheet);
        list.setVisibility(View.VISIBLE);
        list.setNestedScrollingEnabled(true);
        list.setAdapter(new ArrayAdapter<>(getActivity(), R.layout.dialog_select_item, times));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
                EpgEvent selected = new EpgEvent();
                selected.pagePosition = position;
                selected.setStart(times.get(position).timestamp);
                AppController.getInstance(getActivity()).saveLocations(selected, type);
            }
        });
        return view;
    }
}

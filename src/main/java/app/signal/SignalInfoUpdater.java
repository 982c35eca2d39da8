/*
 * Each run adds one point per curve to the chart held in the fragment's signalChart field, all at
 * a shared x index labelled with the wall-clock time, then scrolls to that point. The three line
 * sets are made on the first run, and their order fixes the set indices 0, 1 and 2 that the
 * entries use.
 */
package app.signal;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import de.zenrotec.dreamepg.player.R;

/**
 * UI-thread step of the signal chart: appends one reading (SNR, BER and AGC in percent) at the
 * current time, names the playing service and keeps the last minute in view.
 */
public final class SignalInfoUpdater implements Runnable {
    /** Readings shown at once (one per second). */
    public static final int VISIBLE_READINGS = 60;

    public final SignalFragment fragment;
    public final app.model.TimerSettings signal;

    public SignalInfoUpdater(SignalFragment fragment, app.model.TimerSettings signal) {
        this.fragment = fragment;
        this.signal = signal;
    }

    @Override
    public final void run() {
        LineChart chart = fragment.signalChart;
        // A missing chart, missing chart data or missing reading makes the run do nothing, so
        // nothing is recorded for that tick.
        if (chart == null || chart.getData() == null || signal == null) {
            return;
        }
        LineData data = chart.getData();
        if (data.getDataSetCount() == 0) {
            data.addDataSet(createSet(fragment.getString(R.string.signal_snr), 0xFF43A047));
            data.addDataSet(createSet(fragment.getString(R.string.signal_ber), 0xFFE53935));
            data.addDataSet(createSet(fragment.getString(R.string.signal_agc), 0xFF1E88E5));
        }
        data.addXValue(new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(new Date()));
        // This is the index of the label just added. After the sixth label, x is 5, and all three
        // entries use it.
        int x = data.getXValCount() - 1;
        data.addEntry(new Entry(signal.begin, x), 0);
        data.addEntry(new Entry(signal.end, x), 1);
        data.addEntry(new Entry(signal.weekday, x), 2);
        chart.setDescription(signal.description != null ? signal.description : "");
        chart.notifyDataSetChanged();
        // This is set after notifyDataSetChanged so the range applies to the new point.
        // moveViewToX then scrolls so the newest reading is in view.
        chart.setVisibleXRangeMaximum(VISIBLE_READINGS);
        chart.moveViewToX(x);
    }

    private static LineDataSet createSet(String label, int color) {
        LineDataSet set = new LineDataSet(new ArrayList<Entry>(), label);
        set.setColor(color);
        set.setLineWidth(2f);
        return set;
    }
}

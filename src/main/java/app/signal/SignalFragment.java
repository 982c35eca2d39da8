/*
 * Shows a tuner signal chart and lets the user pick a bouquet and a service to zap to. Selecting a
 * bouquet or service disables both spinners and queues a ZapTask through TaskManager. Events
 * arriving over the AppController property-change bus update the spinners, re-enable them and feed
 * the chart. A Timer queues a RefreshCommand every second while this fragment is current. When
 * signal info reports the enabled flag, the timer stops and a dialog offers to queue a wakeup
 * PowerTask. The static selectedBouquet is a bouquet-spinner position where 0 is a non-bouquet
 * entry, so it maps to bouquet index selectedBouquet - 1.
 */
package app.signal;

import app.datepicker.DreamFragment;

import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.res.ResourcesCompat;

import app.adapters.BouquetSpinnerAdapter;
import app.adapters.ServiceSpinnerAdapter;
import app.epg.AppController;
import app.main.MainActivity;
import app.model.EpgEvent;
import app.model.ServiceItem;
import app.model.ServiceList;
import app.model.TimerSettings;
import app.task.PowerTask;
import app.task.RefreshCommand;
import app.task.TaskManager;
import app.task.ZapTask;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.LineData;

import de.zenrotec.dreamepg.player.R;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public final class SignalFragment extends DreamFragment implements PropertyChangeListener {
    /**
     * Static, so the choice outlives this fragment instance. The default of 1 maps to
     * bouquets.get(0).
     */
    public static int selectedBouquet = 1;
    public BouquetSpinnerAdapter bouquetAdapter;
    public Spinner bouquetSpinner;
    public Timer refreshTimer;
    public View rootView;
    public ServiceSpinnerAdapter serviceAdapter;
    public Spinner serviceSpinner;
    public LineChart signalChart;
    // Ignores service spinner selections until the service list has been loaded
    public boolean suppressServiceSelect;

    public final void refresh() {
        TaskManager.getInstance(this.mainActivity).addTask(new RefreshCommand());
        AppController.getInstance(this.mainActivity).saveLocations(SignalFragment.class.toString(), "REFRESH_FINISHED");
    }

    /**
     * Cancels any earlier timer first, so only one schedule ever queues refreshes. The first tick
     * comes after delay ms and then every 1000 ms; for example, 3000 gives ticks at 3 s, 4 s, 5 s.
     * Ticks queue nothing while another fragment is current.
     */
    public final void scheduleAutoRefresh(int delay) {
        if (this.refreshTimer != null) {
            this.refreshTimer.cancel();
        }
        this.refreshTimer = new Timer();
        this.refreshTimer.schedule(new TimerTask() {
            public final void run() {
                if (SignalFragment.this.isCurrentFragment()) {
                    AppController.log("Signal autorefresh triggered", false, false, false);
                    TaskManager.getInstance(SignalFragment.this.mainActivity).addTask(new RefreshCommand());
                }
            }
        }, (long) delay, 1000);
    }

    public final String getTitle() {
        return this.mainActivity.getString(R.string.actionbar_signal);
    }

    public final View getContentView() {
        return this.rootView;
    }

    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppController.getInstance(this.mainActivity).addListener(this);
        this.rootView = inflater.inflate(R.layout.fragment_signal, container, false);
        this.bouquetSpinner = (Spinner) this.rootView.findViewById(R.id.spinner_bouquet);
        this.bouquetSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public final void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // Position 0 is not a bouquet and is ignored. size() >= position guards
                // get(position - 1); for example, position 3 needs at least 3 bouquets.
                if (!(SignalFragment.this.mainActivity == null || position <= 0 || SignalFragment.this.mainActivity == null)) {
                    List<ServiceList> bouquets = AppController.getInstance(SignalFragment.this.mainActivity).getBouquets();
                    if (bouquets.size() >= position) {
                        SignalFragment.this.setActiveBouquet((ServiceList) bouquets.get(position - 1));
                    }
                    // Only a change from the stored position zaps. A programmatic setSelection to
                    // the same value, as done after SPINNER_BQ_AVAILABLE or
                    // SIGNAL_BOUQUET_SELECTED, just sets the active bouquet.
                    if (!(position == SignalFragment.selectedBouquet || position <= 0 || SignalFragment.this.mainActivity == null)) {
                        // The timer and any queued "Signal" task are stopped before zapping, so no
                        // refresh runs against the previous service.
                        if (SignalFragment.this.refreshTimer != null) {
                            SignalFragment.this.refreshTimer.cancel();
                        }
                        TaskManager.getInstance(SignalFragment.this.mainActivity).removeTask("Signal");
                        SignalFragment.selectedBouquet = position;
                        // The broadcast comes back through propertyChange, which realigns the
                        // spinner and rebuilds the service adapter for this bouquet.
                        AppController.getInstance(SignalFragment.this.mainActivity).saveLocations(bouquets.get(position - 1), "SIGNAL_BOUQUET_SELECTED");
                        if (((ServiceList) bouquets.get(position - 1)).getServices().size() > 0) {
                            ServiceItem firstService = (ServiceItem) ((ServiceList) bouquets.get(position - 1)).getServices().get(0);
                            // Both spinners stay disabled until a later bus event re-enables them,
                            // so the user cannot queue a second zap meanwhile.
                            SignalFragment.this.bouquetSpinner.setEnabled(false);
                            SignalFragment.this.serviceSpinner.setEnabled(false);
                            TaskManager.getInstance(SignalFragment.this.mainActivity).addTask(new ZapTask("Zap", 4, firstService, false));
                        }
                        SignalFragment.this.scheduleAutoRefresh(1000);
                    }
                }
            }

            public final void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        // Set before the adapter is attached so the spinner's initial selection callback does not
        // zap. SPINNER_SERVICE_DATA_AVAILABLE clears it.
        this.suppressServiceSelect = true;
        this.serviceSpinner = (Spinner) this.rootView.findViewById(R.id.spinner_services);
        this.serviceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public final void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
                if (!SignalFragment.this.suppressServiceSelect) {
                    ServiceSpinnerAdapter adapter = SignalFragment.this.serviceAdapter;
                    // The position indexes adapter.keys, which is aligned with the spinner items.
                    // A position past the end of keys looks up an empty string instead of
                    // throwing.
                    ServiceItem service = AppController.getInstance(SignalFragment.this.mainActivity).findServiceByNameOrRef(null, adapter.keys.size() > position ? (String) adapter.keys.get(position) : "");
                    // Nothing is cancelled or zapped unless a service was found.
                    if (service != null) {
                        if (SignalFragment.this.refreshTimer != null) {
                            SignalFragment.this.refreshTimer.cancel();
                        }
                        TaskManager.getInstance(SignalFragment.this.mainActivity).removeTask("Signal");
                        SignalFragment.this.bouquetSpinner.setEnabled(false);
                        SignalFragment.this.serviceSpinner.setEnabled(false);
                        TaskManager.getInstance(SignalFragment.this.mainActivity).addTask(new ZapTask("Zap", 4, service, false));
                        SignalFragment.this.scheduleAutoRefresh(1000);
                    }
                }
            }

            public final void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        this.bouquetAdapter = new BouquetSpinnerAdapter(this.bouquetSpinner, this.mainActivity, R.layout.custom_spinner, true);
        // The service adapter starts loading at once, reading this fragment's getBouquet, so
        // selectedBouquet decides which services appear.
        this.serviceAdapter = new ServiceSpinnerAdapter(this.serviceSpinner, this.mainActivity, this.mainActivity, this);
        if (this.bouquetAdapter != null) {
            this.bouquetSpinner.setAdapter(this.bouquetAdapter);
        }
        if (this.serviceAdapter != null) {
            this.serviceSpinner.setAdapter(this.serviceAdapter);
        }
        this.signalChart = (LineChart) this.rootView.findViewById(R.id.chart_signal);
        this.signalChart.setDescription("");
        this.signalChart.setDescriptionTextSize(20.0f);
        this.signalChart.setDescriptionColor(AppController.getInstance(this.mainActivity).getTunerStatus(R.attr.colorTextMain));
        this.signalChart.setHighlightEnabled(true);
        // Touch and drag are off, so the chart is display-only.
        this.signalChart.setTouchEnabled(false);
        this.signalChart.setDragEnabled(false);
        this.signalChart.setScaleEnabled(true);
        this.signalChart.setDrawGridBackground(false);
        this.signalChart.setPinchZoom(false);
        this.signalChart.setBackgroundColor(AppController.getInstance(this.mainActivity).getTunerStatus(R.attr.color_background_signal));
        this.signalChart.setNoDataText("");
        LineData data = new LineData();
        data.setValueTextColor(AppController.getInstance(this.mainActivity).getTunerStatus(R.attr.colorTextMain));
        this.signalChart.setData(data);
        Typeface tf = ResourcesCompat.getFont(this.mainActivity, R.font.opensans_semibold);
        Legend l = this.signalChart.getLegend();
        l.setPosition(Legend.LegendPosition.BELOW_CHART_CENTER);
        l.setForm(Legend.LegendForm.LINE);
        l.setTypeface(tf);
        l.setTextColor(AppController.getInstance(this.mainActivity).getTunerStatus(R.attr.colorTextMain));
        XAxis xl = this.signalChart.getXAxis();
        xl.setTypeface(tf);
        xl.setTextColor(AppController.getInstance(this.mainActivity).getTunerStatus(R.attr.colorTextMain));
        xl.setDrawGridLines(false);
        xl.setAvoidFirstLastClipping(true);
        xl.setSpaceBetweenLabels(5);
        xl.setEnabled(true);
        YAxis leftAxis = this.signalChart.getAxisLeft();
        leftAxis.setTypeface(tf);
        leftAxis.setTextColor(AppController.getInstance(this.mainActivity).getTunerStatus(R.attr.colorTextMain));
        // The left axis is pinned to the range 0 to 100, and the right axis is hidden below, so a
        // single scale is shown.
        leftAxis.setAxisMaxValue(100.0f);
        leftAxis.setAxisMinValue(0.0f);
        leftAxis.setStartAtZero(true);
        leftAxis.setDrawGridLines(true);
        this.signalChart.getAxisRight().setEnabled(false);
        // Each field is parsed from the text "0" after removing any percent sign, which gives 0.
        // The catch branches also fall back to 0, so the chart starts from zero values.
        TimerSettings sig = new TimerSettings();
        try {
            sig.begin = Integer.parseInt("0".replace("%", "").trim());
        } catch (Exception e) {
            sig.begin = 0;
        }
        try {
            sig.end = Integer.parseInt("0".replace("%", "").trim());
        } catch (Exception e2) {
            sig.end = 0;
        }
        try {
            sig.weekday = Integer.parseInt("0".replace("%", "").trim());
        } catch (Exception e3) {
            sig.weekday = 0;
        }
        // Posted to the UI thread because SignalInfoUpdater draws on the chart.
        this.mainActivity.runOnUiThread(new SignalInfoUpdater(this, sig));
        this.mainActivity.runOnUiThread(new SignalInfoUpdater(this, sig));
        // The first automatic refresh comes three seconds after the view is built.
        scheduleAutoRefresh(3000);
        return this.rootView;
    }

    public final void onDestroyView() {
        // Unregisters before the view goes away so later bus events do not touch its spinners.
        AppController.getInstance(this.mainActivity).removeListener(this);
        // onCreateView starts the refresh again.
        if (this.refreshTimer != null) {
            this.refreshTimer.cancel();
            this.refreshTimer = null;
        }
        super.onDestroyView();
    }

    public final void onFinishAction() {
    }

    /**
     * Adds one immediate refresh on each resume, independent of the timer.
     */
    public final void onResume() {
        super.onResume();
        refresh();
    }


    /**
     * Bus events may arrive off the UI thread, so every view change is posted with runOnUiThread.
     * Any exception is caught and logged, so a failing handler never reaches the sender.
     */
    public final void propertyChange(PropertyChangeEvent evt) {
        try {
            if ("SPINNER_SERVICE_DATA_AVAILABLE".equals(evt.getPropertyName())) {
                // From now on, service spinner selections zap.
                this.suppressServiceSelect = false;
                this.mainActivity.runOnUiThread(new Runnable() {
                    public final void run() {
                        SignalFragment.this.bouquetSpinner.setEnabled(true);
                        SignalFragment.this.serviceSpinner.setEnabled(true);
                    }
                });
            } else if ("SIGNAL_BOUQUET_SELECTED".equals(evt.getPropertyName())) {
                // The new value is the selected ServiceList. Its name is looked up among the
                // spinner labels, and the first match wins; with no match, position 0 is used.
                final ServiceList bouquet = (ServiceList) evt.getNewValue();
                setActiveBouquet(bouquet);
                this.mainActivity.runOnUiThread(new Runnable() {
                    public final void run() {
                        SignalFragment.this.bouquetSpinner.setEnabled(true);
                        SignalFragment.this.serviceSpinner.setEnabled(true);
                        BouquetSpinnerAdapter adapter = SignalFragment.this.bouquetAdapter;
                        String bouquetName = bouquet.bouquetName;
                        int position = 0;
                        for (int i = 0; i < adapter.getCount(); i++) {
                            if (adapter.getItem(i).equals(bouquetName)) {
                                position = i;
                                break;
                            }
                        }
                        // selectedBouquet is stored before the new service adapter is built,
                        // because that adapter's load reads getBouquet, which depends on it. The
                        // following setSelection matches the stored value, so onItemSelected does
                        // not zap again.
                        SignalFragment.selectedBouquet = position;
                        SignalFragment.this.bouquetSpinner.setSelection(SignalFragment.selectedBouquet);
                        SignalFragment signalFragment = SignalFragment.this;
                        Spinner spinner = SignalFragment.this.serviceSpinner;
                        MainActivity activity = SignalFragment.this.mainActivity;
                        signalFragment.serviceAdapter = new ServiceSpinnerAdapter(spinner, activity, activity, SignalFragment.this);
                        SignalFragment.this.serviceSpinner.setAdapter(SignalFragment.this.serviceAdapter);
                    }
                });
            } else if ("SIGNAL_SERVICE_SELECTED".equals(evt.getPropertyName())) {
                // Blocks service selections while the spinner is moved to the zapped service; the
                // runnable clears the flag after setSelection.
                this.suppressServiceSelect = true;
                this.mainActivity.runOnUiThread(new Runnable() {
                    public final void run() {
                        Spinner spinner = SignalFragment.this.serviceSpinner;
                        ServiceSpinnerAdapter adapter = SignalFragment.this.serviceAdapter;
                        String serviceName = ((ServiceItem) evt.getNewValue()).serviceName;
                        int position = 0;
                        // Matching is by display name, and the first equal label wins. If no label
                        // matches, position 0, the header, is selected.
                        for (int i = 0; i < adapter.getCount(); i++) {
                            if (adapter.getItem(i).equals(serviceName)) {
                                position = i;
                                break;
                            }
                        }
                        spinner.setSelection(position);
                        SignalFragment.this.suppressServiceSelect = false;
                        SignalFragment.this.bouquetSpinner.setEnabled(true);
                        SignalFragment.this.serviceSpinner.setEnabled(true);
                    }
                });
            } else if ("SPINNER_BQ_AVAILABLE".equals(evt.getPropertyName())) {
                this.mainActivity.runOnUiThread(new Runnable() {
                    public final void run() {
                        // Restores the stored position only if the spinner has that many items;
                        // for example, selectedBouquet 3 needs a count of at least 4.
                        if (SignalFragment.this.bouquetSpinner.getCount() > SignalFragment.selectedBouquet) {
                            SignalFragment.this.bouquetSpinner.setSelection(SignalFragment.selectedBouquet);
                        }
                        SignalFragment.this.bouquetSpinner.setEnabled(true);
                        SignalFragment.this.serviceSpinner.setEnabled(true);
                    }
                });
            } else if ("POWER_TASK_FINISHED".equals(evt.getPropertyName())) {
                // Restarts refreshing only when no timer is running, as after the standby branch
                // below has stopped it.
                if (this.refreshTimer == null) {
                    scheduleAutoRefresh(1000);
                }
            } else if ("SIGNAL_INFO_AVAILABLE".equals(evt.getPropertyName())) {
                final TimerSettings sig1 = (TimerSettings) evt.getNewValue();
                // With the enabled flag set, refreshing stops and the chart is labelled Standby.
                // The dialog's yes button queues a wakeup PowerTask and restarts the timer one
                // second later.
                if (sig1.enabled) {
                    if (this.refreshTimer != null) {
                        this.refreshTimer.cancel();
                        this.refreshTimer = null;
                    }
                    this.mainActivity.runOnUiThread(new Runnable() {
                        public final void run() {
                            SignalFragment.this.signalChart.setDescription("Standby");
                            MainActivity context = SignalFragment.this.mainActivity;
                            AlertDialog.Builder builder = new AlertDialog.Builder(context, AppController.getInstance(SignalFragment.this.mainActivity).getDialogTheme2());
                            builder.setTitle(SignalFragment.this.mainActivity.getString(R.string.start_device));
                            builder.setMessage(SignalFragment.this.mainActivity.getString(R.string.standby_signal));
                            builder.setPositiveButton(SignalFragment.this.mainActivity.getString(R.string.yes), new DialogInterface.OnClickListener() {
                                public final void onClick(DialogInterface dialog, int which) {
                                    TaskManager.getInstance(SignalFragment.this.mainActivity).addTask(new PowerTask("Wakeup", 4, 0));
                                    SignalFragment.this.scheduleAutoRefresh(1000);
                                }
                            });
                            builder.setNegativeButton(SignalFragment.this.mainActivity.getString(R.string.no), null);
                            AlertDialog alert = builder.create();
                            // Failures of show are swallowed, so the handler never ends in an
                            // exception here.
                            try {
                                alert.show();
                            } catch (Exception e) {
                            }
                        }
                    });
                } else {
                    // Otherwise the received values are drawn on the chart on the UI thread.
                    this.mainActivity.runOnUiThread(new SignalInfoUpdater(this, (TimerSettings) evt.getNewValue()));
                }
            }
            // Runs after every event, including names handled by no branch above, so any bus event
            // re-enables both spinners.
            this.mainActivity.runOnUiThread(new Runnable() {
                public final void run() {
                    SignalFragment.this.bouquetSpinner.setEnabled(true);
                    SignalFragment.this.serviceSpinner.setEnabled(true);
                }
            });
        } catch (Exception e) {
            AppController.log("Exception in propertyChange FragmentSignal", false, false, false);
        }
    }

    /**
     * This screen has no EPG events, so an empty list is returned.
     */
    public final List<EpgEvent> getEvents() {
        return new ArrayList();
    }

    public final EpgEvent getCurrentEvent() {
        return null;
    }

    public final ServiceList getBouquet() {
        // Uses index selectedBouquet - 1 when it is in range, otherwise the first bouquet. For
        // example, selectedBouquet 0, or 5 with three bouquets, both yield bouquets.get(0). The
        // result is null only if the list is null or empty.
        List<ServiceList> bouquets = AppController.getInstance(this.mainActivity).getBouquets();
        if (bouquets != null) {
            if (bouquets.size() > selectedBouquet - 1 && selectedBouquet > 0) {
                return bouquets.get(selectedBouquet - 1);
            }
            if (bouquets.size() > 0) {
                return bouquets.get(0);
            }
        }
        return null;
    }
}

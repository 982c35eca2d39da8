/*
 * Backs a spinner of service names with a parallel list of service references. Index 0 is a header
 * label whose key is an empty string. ServiceLoadTask collects names and references on a pool
 * thread and appends both lists on the UI thread, so item i always pairs with keys.get(i). When
 * done, it broadcasts SPINNER_SERVICE_DATA_AVAILABLE through AppController. The adapter also
 * listens on that bus; bouquet-selection and favorites events reset it to the header and start a
 * new load.
 */
package app.adapters;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.annotation.NonNull;

import app.datepicker.DreamFragment;
import app.epg.AppController;
import app.main.MainActivity;
import app.model.ServiceItem;
import app.model.ServiceList;

import de.zenrotec.dreamepg.player.R;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Iterator;

public final class ServiceSpinnerAdapter extends ArrayAdapter<String> implements PropertyChangeListener {
    // Service references, one per adapter item (the header has an empty reference)
    public final ArrayList keys;
    public final Activity activity;
    public final DreamFragment fragment;
    public final Spinner spinner;
    public final String headerText;
    /**
     * Volatile because propertyChange reads it on the calling thread, while the posted runnable
     * replaces it on the UI thread.
     */
    private volatile ServiceLoadTask loadTask;

    /**
     * Gathers labels and keys into its own lists so the adapter is only modified in onPostExecute.
     * A cancelled task skips onPostExecute, so its results are never appended.
     */
    public static final class ServiceLoadTask extends AsyncTask {
        public final ArrayList keys;
        public final Context context;
        public final ServiceSpinnerAdapter adapter;
        public final DreamFragment fragment;
        public final ArrayList labels;
        public final boolean allBouquets;

        public ServiceLoadTask(ServiceSpinnerAdapter a, Context c, DreamFragment f, boolean ab) {
            this.labels = new ArrayList();
            this.keys = new ArrayList();
            this.adapter = a;
            this.fragment = f;
            this.allBouquets = ab;
            this.context = c;
        }

        public final void onPreExecute() {
        }


        public final Object doInBackground(Object[] params) {
            Iterator serviceIterator;
            Iterator bouquetIterator;
            Iterator bouquetIterator2;
            DreamFragment dreamFragment;
            // With allBouquets set, the playable services of every bouquet are concatenated in
            // bouquet order. Otherwise only the fragment's current bouquet is read, and with no
            // fragment or no bouquet both lists stay empty.
            if (this.allBouquets) {
                bouquetIterator2 = AppController.getInstance(this.context).getBouquets().iterator();
                while (bouquetIterator2.hasNext()) {
                    ServiceList bq = (ServiceList) bouquetIterator2.next();
                    // The return value of getServices is discarded; only playableServices is
                    // iterated afterwards.
                    bq.getServices();
                    serviceIterator = bq.playableServices.iterator();
                    while (serviceIterator.hasNext()) {
                        ServiceItem si = (ServiceItem) serviceIterator.next();
                        this.labels.add(si.serviceName);
                        this.keys.add(si.getReference());
                    }
                }
            } else {
                dreamFragment = this.fragment;
                if (dreamFragment != null && dreamFragment.getBouquet() != null) {
                    ServiceList bouquet = this.fragment.getBouquet();
                    bouquet.getServices();
                    bouquetIterator = bouquet.playableServices.iterator();
                    while (bouquetIterator.hasNext()) {
                        ServiceItem si = (ServiceItem) bouquetIterator.next();
                        this.labels.add(si.serviceName);
                        this.keys.add(si.getReference());
                    }
                }
            }
            return null;
        }

        /**
         * Keys and labels are appended after the existing header, keeping the two lists
         * index-aligned. For example, three loaded services give count 4, and keys.get(1) is the
         * first service's reference.
         */
        public final void onPostExecute(Object result) {
            ServiceSpinnerAdapter serviceSpinnerAdapter = this.adapter;
            ArrayList arrayList = this.labels;
            serviceSpinnerAdapter.keys.addAll(this.keys);
            this.adapter.addAll(arrayList);
            // Consumers such as SignalFragment use this event to start honouring selections and to
            // re-enable their spinners.
            AppController.getInstance(this.adapter.getContext()).saveLocations(null, "SPINNER_SERVICE_DATA_AVAILABLE");
        }
    }


    /**
     * Uses the custom_spinner layout and loads only the fragment's bouquet, not all bouquets.
     */
    public ServiceSpinnerAdapter(Spinner s, MainActivity a, MainActivity c, DreamFragment f) {
        this(s, a, c, R.layout.custom_spinner, f, false);
    }

    public ServiceSpinnerAdapter(Spinner s, Activity a, Context c, int activityResource, DreamFragment f, boolean bouquetsShowSelected) {
        super(c, activityResource);
        this.keys = new ArrayList();
        // Registers on the AppController bus so the bouquet-change events handled in
        // propertyChange reach this adapter.
        AppController.getInstance(c).addListener(this);
        this.activity = a;
        this.fragment = f;
        this.spinner = s;
        setDropDownViewResource(17367049);
        this.headerText = a.getString(R.string.service2);
        // The header goes in with an empty key before loading starts, so position 0 never maps to
        // a service reference.
        add(this.headerText);
        this.keys.add("");
        this.loadTask = new ServiceLoadTask(this, c, f, bouquetsShowSelected);
        this.loadTask.executeOnExecutor(AppController.getInstance(c).getThreadPool(), new Void[0]);
    }

    /**
     * Positions at or past the end are logged and answered with an empty string instead of an
     * exception; negative positions still go to the superclass.
     */
    public final String getItem(int position) {
        if (position < getCount()) {
            return (String) super.getItem(position);
        }
        AppController.log("ERROR: ServiceSpinnerAdapter position: " + position + " size: " + getCount(), false, false, false);
        return "";
    }

    public final View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
        View result = super.getDropDownView(position, convertView, parent);
        if (!(this.headerText == null || this.spinner == null)) {
            // Styling receives the header text and the spinner's current selection so each row can
            // be drawn according to its position.
            AppController.getInstance(getContext()).styleComboItem(result, this.headerText, position, this.spinner.getSelectedItemPosition(), true);
        }
        return result;
    }

    public final void propertyChange(PropertyChangeEvent evt) {
        // Clears items and keys together and re-adds the header, so the lists stay aligned before
        // the reload appends to them.
        if ("EPG_NOW_BOUQUET_SELECTED".equals(evt.getPropertyName()) || "EPG_SINGLE_BOUQUET_SELECTED".equals(evt.getPropertyName()) || "FAVORITES_REFRESHED".equals(evt.getPropertyName())) {
            if (this.loadTask != null) {
                this.loadTask.cancel(false);
            }
            clear();
            this.keys.clear();
            add(getContext().getString(R.string.service2));
            this.keys.add("");
            // The replacement task is created and started on the UI thread, as AsyncTask requires.
            // It always loads only the fragment's bouquet, even if this adapter was first built
            // for all bouquets.
            this.activity.runOnUiThread(new Runnable() {
                public final void run() {
                    if (ServiceSpinnerAdapter.this.loadTask != null) {
                        ServiceSpinnerAdapter.this.loadTask.cancel(false);
                    }
                    ServiceSpinnerAdapter.this.loadTask = new ServiceLoadTask(ServiceSpinnerAdapter.this, ServiceSpinnerAdapter.this.getContext(), ServiceSpinnerAdapter.this.fragment, false);
                    ServiceSpinnerAdapter.this.loadTask.executeOnExecutor(AppController.getInstance(ServiceSpinnerAdapter.this.getContext()).getThreadPool(), new Void[0]);
                }
            });
        }
    }
}

/*
 * Fills a list adapter with the services of one bouquet, loading them off the UI thread. The
 * constructor starts LoadServicesTask on the AppController thread pool. doInBackground stores the
 * result of getBouquetServices in a field. onPostExecute then runs on the UI thread and copies
 * that list into the adapter. Until the task finishes, the adapter holds no items.
 */
package app.adapters;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.ArrayAdapter;

import app.epg.AppController;
import app.main.MainActivity;
import app.model.ServiceItem;
import app.model.ServiceList;

import de.zenrotec.dreamepg.player.R;

import java.util.ArrayList;

public final class ServiceListAdapter2 extends ArrayAdapter<ServiceItem> {
    /**
     * Holds the adapter and the bouquet it was created with, so the background step and the UI
     * step both work on the same pair.
     */
    public static final class LoadServicesTask extends AsyncTask {
        public final Context context;
        public ArrayList loadedServices;
        public final ServiceListAdapter2 adapter;
        public final ServiceList bouquet;

        public LoadServicesTask(ServiceListAdapter2 a, Context c, ServiceList bq) {
            this.context = c;
            this.adapter = a;
            this.bouquet = bq;
        }

        public final void onPreExecute() {
        }

        public final Object doInBackground(Object[] params) {
            // Runs on a pool thread and only writes the field; the adapter is not touched here
            // because its contents must change on the UI thread.
            this.loadedServices = AppController.getInstance(this.context).getBouquetServices(this.bouquet);
            return null;
        }

        public final void onPostExecute(Object result) {
            ServiceListAdapter2 serviceListAdapter2 = this.adapter;
            ArrayList services = this.loadedServices;
            // The adapter is cleared even when the load returned null, so a failed load leaves the
            // list empty rather than stale.
            serviceListAdapter2.clear();
            if (services != null) {
                serviceListAdapter2.addAll(services);
            }
            serviceListAdapter2.notifyDataSetChanged();
        }
    }


    public ServiceListAdapter2(MainActivity context, ServiceList bouquet) {
        super(context, R.layout.dialog_select_item);
        new LoadServicesTask(this, getContext(), bouquet).executeOnExecutor(AppController.getInstance(getContext()).getThreadPool(), new Void[0]);
    }
}

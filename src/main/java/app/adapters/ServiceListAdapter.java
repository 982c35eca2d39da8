/*
 * Loads bouquets on the AppController thread pool and shows their names in a selection list.
 * services holds the ServiceList objects in the same order as serviceNames, so adapter index i
 * maps to services.get(i). The adapter stays empty until ServiceLoadTask.onPostExecute runs.
 */
package app.adapters;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.ArrayAdapter;

import de.zenrotec.dreamepg.player.R;

import java.util.ArrayList;
import java.util.List;

import app.epg.AppController;
import app.main.MainActivity;
import app.model.ServiceList;

public final class ServiceListAdapter extends ArrayAdapter<String> {

	public final ArrayList services = new ArrayList<ServiceList>();
	public final ArrayList serviceNames = new ArrayList<String>();

	public ServiceListAdapter(MainActivity activity) {
		super(activity, R.layout.dialog_select_item);

		new ServiceLoadTask(this, getContext()).executeOnExecutor(AppController.getInstance(getContext()).getThreadPool());
	}

	public static final class ServiceLoadTask extends AsyncTask<Void, Void, Void> {

		public final ServiceListAdapter target;
		public final Context adapter;
		public List<ServiceList> services;

		public ServiceLoadTask(ServiceListAdapter target, Context adapter) {
			this.adapter = adapter;
			this.target = target;
		}

		@Override
		public final void onPreExecute() {
		}

		@Override
		public final Void doInBackground(Void[] params) {
			// Runs off the UI thread; the result is only stored here and is applied in
			// onPostExecute.
			this.services = AppController.getInstance(this.adapter).getBouquets();
			return null;
		}

		@Override
		public final void onPostExecute(Void result) {
			// Clearing first makes a reload replace the rows instead of appending. With a null
			// bouquet list the adapter ends empty, while services and serviceNames keep their
			// earlier contents.
			this.target.clear();
			if (this.services != null) {
				this.target.services.clear();
				this.target.serviceNames.clear();
				for (ServiceList service : services) {
					this.target.serviceNames.add(service.bouquetName);
					this.target.services.add(service);
				}

				this.target.addAll(this.target.serviceNames);
			}
			this.target.notifyDataSetChanged();
		}
	}
}

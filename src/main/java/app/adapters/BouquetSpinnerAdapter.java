/*
 * Fills a Spinner with bouquet names loaded off the UI thread, optionally preceded by a fixed
 * label at position 0. The constructor adds the label, sets the dropdown layout and starts
 * BouquetLoadTask on the AppController thread pool. The task gathers names in doInBackground,
 * appends them in onPostExecute, and then signals through saveLocations with the key
 * "SPINNER_BQ_AVAILABLE". Until then the adapter holds only the label, or nothing.
 */
package app.adapters;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.annotation.NonNull;

import de.zenrotec.dreamepg.player.R;

import java.util.ArrayList;

import app.epg.AppController;
import app.model.ServiceList;

public final class BouquetSpinnerAdapter extends ArrayAdapter<String> {

	/**
	 * Null when addBouquets is false; getDropDownView then skips the combo styling.
	 */
	public final String defaultLabel;
	public final Spinner spinner;
	public final Context context;

	public BouquetSpinnerAdapter(Spinner spinner, Context context, int layout, boolean addBouquets) {
		super(context, layout);
		this.context = context;
		this.spinner = spinner;

		if (addBouquets) {
			this.defaultLabel = context.getString(R.string.bouquets);
			this.add(defaultLabel);
		} else {
			defaultLabel = null;
		}

		setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		new BouquetLoadTask(this, context).executeOnExecutor(AppController.getInstance(getContext()).getThreadPool());
	}

	@Override
	public final String getItem(int index) {
		// An out-of-range index, such as a position read before the names arrive, is logged and
		// answered with an empty string instead of an exception.
		if (index >= this.getCount() || index < 0) {
			AppController.log("ERROR: BouquetSpinnerAdapter position: " + index + " size: " + this.getCount(), false, false, false);
			return "";
		}
		return super.getItem(index);
	}

	@NonNull
	@Override
	public final View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
		View view = super.getDropDownView(position, convertView, parent);
		// Styling compares the row position with the spinner's current selection, so it needs both
		// the label and the spinner.
		if (defaultLabel != null && spinner != null) {
			AppController.getInstance(getContext()).styleComboItem(view, defaultLabel, position, spinner.getSelectedItemPosition(), true);
		}
		return view;
	}

	public static final class BouquetLoadTask extends AsyncTask<Void, Void, Void> {

		public final Context context;
		public final BouquetSpinnerAdapter adapter;
		/**
		 * Filled only in doInBackground and read only in onPostExecute, which AsyncTask runs after
		 * doInBackground has finished.
		 */
		public final ArrayList bouquetNames = new ArrayList();

		public BouquetLoadTask(BouquetSpinnerAdapter adapter, Context context) {
			this.adapter = adapter;
			this.context = context;
		}

		@Override
		public final void onPreExecute() {

		}

		@Override
		public final Void doInBackground(Void[] params) {
			// A null bouquet list adds no names, and onPostExecute then appends nothing but still
			// sends the signal.
			if (AppController.getInstance(this.context).getBouquets() != null) {
				for (ServiceList service : AppController.getInstance(this.context).getBouquets()) {
					this.bouquetNames.add(service.bouquetName);
				}
			}
			return null;
		}

		@Override
		public final void onPostExecute(Void result) {
			adapter.addAll(this.bouquetNames);
			AppController.getInstance(adapter.context).saveLocations("", "SPINNER_BQ_AVAILABLE");
		}
	}
}

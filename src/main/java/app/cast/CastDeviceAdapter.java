/*
 * Lists TV app cast devices and handles taps on them. On construction, the adapter launches a
 * background task that probes each device's /available endpoint on the remote port. Back on the UI
 * thread, the task refreshes the list so rows show as online or offline. onItemClick either opens
 * the TV setup wizard or connects an online device through CastManager, then passes
 * CAST_DIALOG_CLOSE to AppController.saveLocations, which CastChooserDialog listens for.
 */
package app.cast;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.epg.AppController;
import app.main.Preferences;

import de.zenrotec.dreamepg.WizardActivityTV;
import de.zenrotec.dreamepg.player.R;

import java.util.ArrayList;
import java.util.List;

import app.tvcast.CastDevice;
import app.tvcast.CastManager;

public final class CastDeviceAdapter<T> extends ArrayAdapter<CastDevice> implements AdapterView.OnItemClickListener {
	private final LayoutInflater inflater;

	public CastDeviceAdapter(Context context, ArrayList<CastDevice> object) {
		super(context, 0, object);
		inflater = LayoutInflater.from(context);
		
		boolean useChromecast = Preferences.init(getContext()).getBoolean2("use_chromecast", true); 
		boolean useTvcast = Preferences.init(getContext()).getBoolean2("use_tvcast", true); 
		
		// The probe runs on the shared thread-pool executor and changes the availability of the
		// same device objects the adapter displays, in place.
		CheckAvailabilityTask task = new CheckAvailabilityTask(context, this, object);
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (String[])null);		
	}
	
	public final class CheckAvailabilityTask extends AsyncTask<String, Void, Boolean> {
		public final CastDeviceAdapter adapter;
		public List<CastDevice> devices;
		public final Context context;
			
		public CheckAvailabilityTask(Context context, CastDeviceAdapter adapter, ArrayList<CastDevice> devices) {
			this.adapter = adapter;
			this.devices = devices;
			this.context = context;	
		}
		
		@Override
		public final Boolean doInBackground(String... params) {
			int remoteType = AppController.getInstance(context).getRemoteType(context);
			
			for (CastDevice device : devices) {
				String url = "http://" + device.host + ":" + remoteType + "/available";
				device.available = "OK".equals(AppController.getInstance(context).fetchUrlContent(1000, url));
			}
			
			return null;
		}
		
		/**
		 * The returned Boolean is unused; this only redraws the rows with the updated
		 * availability.
		 */
		@Override
		public final void onPostExecute(Boolean result) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are recycled, so a new cast_devices view is inflated only when none is passed in.
		if (convertView == null)
			convertView = inflater.inflate(R.layout.cast_devices, parent, false);

		CastDevice device = getItem(position);
		
		TextView nameView = (TextView) convertView.findViewById(R.id.mr_chooser_route_name);
		TextView descView = (TextView) convertView.findViewById(R.id.mr_chooser_route_desc);
				
		if (device != null) {
			// The setup entry is always enabled and drawn in black, with a fixed title and the
			// setup hint.
			if (device.setup) {				
				nameView.setText("dream Player TV");
				descView.setText(getContext().getString(R.string.androidtv_setup_hint));
				convertView.setEnabled(true);
				nameView.setTextColor(getContext().getResources().getColor(android.R.color.black));
				descView.setTextColor(getContext().getResources().getColor(android.R.color.black));
			} else {				
				boolean available = device.available;
				String appName = getContext().getString(R.string.tv_app_name);
			    
				nameView.setGravity(Gravity.BOTTOM);

				descView.setVisibility(View.VISIBLE);

				descView.setText(appName);
				// Offline devices get a disabled row, grey text and an " (Offline)" suffix;
				// "Kitchen" shows as "Kitchen (Offline)" until the probe reports it up.
				convertView.setEnabled(available);

				nameView.setText(available ? device.name : (device.name + " (Offline)"));
				nameView.setTextColor(available ? getContext().getResources().getColor(android.R.color.black) : getContext().getResources().getColor(android.R.color.darker_gray));
				descView.setTextColor(available ? getContext().getResources().getColor(android.R.color.black) : getContext().getResources().getColor(android.R.color.darker_gray));
			}

			ImageView iconView = (ImageView) convertView.findViewById(R.id.mr_chooser_route_icon);
			if (iconView != null)
				iconView.setImageDrawable(AppController.getInstance(getContext()).getThemeDrawable(R.attr.icon_cast_tv));
		}

		return convertView;
	}
	
	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return true;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		CastDevice item = getItem(position);
		
		// A setup tap opens WizardActivityTV with the Settings extra, then asks for the chooser to
		// close.
		if (item != null && item.setup) {			
			Intent intent = new Intent(getContext(), WizardActivityTV.class);
			intent.putExtra("Settings", true);
			getContext().startActivity(intent);

			AppController.getInstance(getContext()).saveLocations(null, "CAST_DIALOG_CLOSE");
		} else {	
			// Only a device the probe marked available is connected; taps on offline rows leave
			// the dialog open.
			if (item.available) {
				CastManager.getInstance(getContext(), null).connect(item);
				AppController.getInstance(getContext()).saveLocations(null, "CAST_DIALOG_CLOSE");
			}
		}
	}
}

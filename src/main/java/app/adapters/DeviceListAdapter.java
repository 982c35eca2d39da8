/*
 * Shows HostInfo devices, each with a checkbox for its enabled flag. Enabled devices are listed
 * first and disabled ones after, and each group keeps its original order. Toggling a checkbox
 * writes straight into the HostInfo object at that row.
 */
package app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import de.zenrotec.dreamepg.player.R;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

import app.model.HostInfo;

public final class DeviceListAdapter extends ArrayAdapter<HostInfo> {

	public DeviceListAdapter(AppCompatActivity activity, CopyOnWriteArrayList<HostInfo> devices) {
		super(activity, R.layout.listitem_devices);

		// Two passes give a stable partition: devices A(off), B(on), C(on) become B, C, A. The
		// order is fixed here, so toggling a box later does not re-sort the list.
		ArrayList<HostInfo> devicesSortedByStatusAndName = new ArrayList<HostInfo>();
		for (HostInfo hostInfo : devices) {
			if (hostInfo.enabled) {
				devicesSortedByStatusAndName.add(hostInfo);
			}
		}
		for (HostInfo hostInfo : devices) {
			if (!hostInfo.enabled) {
				devicesSortedByStatusAndName.add(hostInfo);
			}
		}

		this.addAll(devicesSortedByStatusAndName);
	}

	@NonNull
	@Override
	public final View getView(final int position, View convertView, @NonNull ViewGroup parent) {

		LayoutInflater inflater = LayoutInflater.from(getContext());
		View v = inflater.inflate(R.layout.listitem_devices, parent, false);

		TextView title = (TextView) v.findViewById(R.id.deviceName);
		TextView ip = (TextView) v.findViewById(R.id.deviceIP);

		String host = getItem(position).getHost();
		// With a host, the host is the title and the name goes on the second line. Otherwise the
		// name is the title and the second line is hidden.
		if (host != null && host.length() != 0) {
			title.setText(host);
			ip.setText(getItem(position).name);
			ip.setVisibility(View.VISIBLE);
		} else {
			title.setText(getItem(position).name);
			ip.setVisibility(View.GONE);
		}

		CheckBox cb = (CheckBox) v.findViewById(R.id.checkBoxDeviceEnabled);
		// The state is set before the listener is attached, and the row is newly inflated, so
		// setting the initial state fires no listener.
		cb.setChecked(getItem(position).enabled);
		cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Uses the position captured for this freshly inflated row. The change goes into
				// the same HostInfo object that addAll put into the adapter.
				getItem(position).enabled = isChecked;
			}
		});

		return v;
	}
}

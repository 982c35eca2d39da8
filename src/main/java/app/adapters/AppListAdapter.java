/*
 * Lists HostInfo entries as rows that show the host with an installed or not-installed status and
 * a matching logo. The constructor copies the given list into the adapter once. getView builds
 * each row from that copy, and countInstalled tallies the entries whose connected flag is set.
 */
package app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import de.zenrotec.dreamepg.player.R;

import java.util.ArrayList;

import app.model.HostInfo;

public final class AppListAdapter extends ArrayAdapter<HostInfo> {

	public AppListAdapter(AppCompatActivity activity, ArrayList<HostInfo> apps) {
		super(activity, R.layout.listitem_devices_app);

		this.addAll(apps);
	}

	/**
	 * Counts over the adapter's current items, not the list passed to the constructor. For
	 * example, hosts with connected true, false, true give 2.
	 */
	public final int countInstalled() {
		int count = 0;
        for (int i = 0; i < this.getCount(); i++) {
            if (getItem(i).connected)
                count++;
        }

        return count;
	}

	@NonNull
	@Override
	public final View getView(final int position, View convertView, @NonNull ViewGroup parent) {

		LayoutInflater inflater = LayoutInflater.from(getContext());
		// A fresh row is inflated on every call and convertView is ignored, so no row carries
		// views or state over from another position.
		View v = inflater.inflate(R.layout.listitem_devices_app, parent, false);

		TextView title = (TextView) v.findViewById(R.id.deviceName);
		ImageButton imageView = (ImageButton) v.findViewById(R.id.imageButtonLogo);

		String host = getItem(position).getHost();
		String connected = getItem(position).connected ? getContext().getString(R.string.installed) : getContext().getString(R.string.notinstalled);

		if (getItem(position).connected) {
			imageView.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_launcher_tv));
		} else {
			imageView.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_launcher_grey));
		}

		// A null or empty host shows only the status text; otherwise the host is on the first line
		// and the status is in parentheses on the second.
		if (host != null && host.length() != 0) {
			title.setText(host + "\n(" + connected + ")");
		} else {
			title.setText(connected);
		}

		return v;
	}
}

/*
 * Fills a spinner with the actions available for the current power state read from
 * AutoProfileSwitcher, and puts that state's title first. It records the title in the static
 * currentState, and in state 1 it records the active profile name in currentProfile. It also sets
 * the Preferences changed flag: true for the offline cases and false for standby and on.
 */
package app.adapters;

import android.app.Activity;
import android.content.Context;
import android.widget.ArrayAdapter;

import de.zenrotec.dreamepg.player.R;

import java.util.Arrays;

import app.main.AutoProfileSwitcher;
import app.main.Preferences;

public final class PowerStateAdapter extends ArrayAdapter<String> {

	public static String currentState;
	public static String currentProfile;
	public int state;

	public PowerStateAdapter(Context context, Activity activity) {
		super(context, R.layout.custom_spinner);
		setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		if (currentState == null) {
			currentState = context.getString(R.string.powerstate_standby);
		}

		this.state = AutoProfileSwitcher.getInstance(activity).powerState;

		if (this.state == 1) {
			currentProfile = AutoProfileSwitcher.getInstance(activity).activeProfileName;
		}

		String[] values = null;
		String title = "";

		// The changed flag is tested first, so while it is set the offline list is shown whatever
		// the state, and this branch leaves the flag set. State 2 differs from offline only by its
		// title, and unlisted values such as 5 fall through to offline.
		if (Preferences.getInstance().changed || this.state == -1) {
			values = getContext().getResources().getStringArray(R.array.powerstate_offline_values);
			title = getContext().getString(R.string.powerstate_offline);
			Preferences.init(getContext()).changed = true;
		} else if (this.state == 0) {
			values = getContext().getResources().getStringArray(R.array.powerstate_standby_values);
			title = getContext().getString(R.string.powerstate_standby);
			Preferences.init(getContext()).changed = false;
		} else if (this.state == 1) {
			values = getContext().getResources().getStringArray(R.array.powerstate_on_values);
			title = getContext().getString(R.string.powerstate_on);
			Preferences.init(getContext()).changed = false;
		} else if (this.state == 2) {
			values = getContext().getResources().getStringArray(R.array.powerstate_offline_values);
			title = getContext().getString(R.string.powerstate_webif_offline);
			Preferences.init(getContext()).changed = true;
		} else {
			values = getContext().getResources().getStringArray(R.array.powerstate_offline_values);
			title = getContext().getString(R.string.powerstate_offline);
			Preferences.init(getContext()).changed = true;
		}

		currentState = title;
		this.addAll(Arrays.asList(values));
		// The title goes to index 0 above the values, so three values give four items with the
		// title first.
		this.insert(title, 0);
		this.notifyDataSetChanged();
	}
}

/*
 * Lists the profiles from Preferences, plus a final offline entry, in a spinner and styles
 * dropdown rows against the active one. While the Preferences changed flag is set, which
 * PowerStateAdapter also writes, the offline entry is treated as active.
 */
package app.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.annotation.NonNull;

import de.zenrotec.dreamepg.player.R;

import java.util.ArrayList;

import app.epg.AppController;
import app.main.Preferences;

public final class SourceSpinnerAdapter extends ArrayAdapter<String> {

	public final Spinner spinner;
	public final Context context;

	public SourceSpinnerAdapter(Spinner spinner, Context context) {
		super(context, R.layout.custom_spinner);
		this.spinner = spinner;
		this.context = context;

		setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		ArrayList<String> profiles = Preferences.init(context).getProfileList(false);
		// Appended last, so the offline entry's index equals the number of profiles.
		profiles.add(context.getString(R.string.offline_title));
		this.addAll(profiles);
	}

	@NonNull
	@Override
	public final View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {

		// Read on every dropdown row so the styling follows the current preferences. A null active
		// name skips the styling.
		String active = Preferences.init(context).getActiveProfileName();
		if (Preferences.init(context).changed) {
			active = context.getString(R.string.offline_title);
		}

		View view = super.getDropDownView(position, convertView, parent);
		if (active != null && spinner != null) {
			AppController.getInstance(getContext()).styleComboItem(view, active, position, spinner.getSelectedItemPosition(), false);
		}

		return view;
	}

}

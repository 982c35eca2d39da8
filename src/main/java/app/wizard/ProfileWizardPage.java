/*
 * Wizard page for a profile's name, type and auto-switch flag. bindView gives a new profile a
 * fresh id, makes the profile active, fills the views from preferences and sets
 * AppController.debugMode to true; the FTP page sets it back to false when it closes the wizard.
 * saveSettings validates the name, then adds or renames the profile and stores profile_name,
 * profile_type and, for "Other" profiles only, autoswitch. It returns true only when the name
 * passes. Profile id 0 is the default profile: its type controls are hidden and its type is always
 * saved as "Default".
 */
package app.wizard;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import app.epg.AppController;

import app.main.Preferences;


import de.zenrotec.dreamepg.player.R;

public class ProfileWizardPage extends WizardFragment {

	/**
	 * Lets saveSettings reach the views bound in bindView; it always holds the views from this
	 * page's most recent bindView call.
	 */
	public View rootView;

	@Override
	public boolean saveSettings() {

		final EditText editTextProfileName = (EditText) rootView.findViewById(R.id.editTextWizardProfileName);
		final RadioButton radioButtonProfileExternal = (RadioButton) rootView.findViewById(R.id.radioButtonProfileExternal);



		// Validate
		if (editTextProfileName.getText().toString().replace(",", "").length() > 0) {

			// addProfile runs only once. Clearing newProfile makes a later save in the same wizard
			// go through saveProfile with the same id.
			if (getWizardActivity().newProfile) {
				Preferences.init(this.getHostActivity()).addProfile(getWizardActivity().profileId, editTextProfileName.getText().toString());
				getWizardActivity().newProfile = false;
			}
			else {
				Preferences.init(this.getHostActivity()).saveProfile(getWizardActivity().profileId, editTextProfileName.getText().toString());
			}
			Preferences.init(this.getHostActivity()).setString("profile_name", editTextProfileName.getText().toString());

			String profileType = "External";
			if (!radioButtonProfileExternal.isChecked()) {
				profileType = "Other";
			}
			// Profile id 0 overrides the radio choice, so the default profile is always stored as
			// "Default".
			if (getWizardActivity().profileId == 0) {
				profileType = "Default";
			}

			Preferences.init(this.getHostActivity()).setString("profile_type", profileType);

			// Save profile setting
			CheckBox cbauto = (CheckBox) rootView.findViewById(R.id.checkBoxWizardAutoSwitch);
			// For "External" and "Default" the stored autoswitch value is left as it was.
			if ("Other".equals(profileType)) {
				Preferences.init(this.getHostActivity()).setBoolean("autoswitch", cbauto.isChecked());
			}

			return true;
		}
		return false;
	}

	@Override
	public void bindView(View rootview) {
		rootView = rootview;

		AppController.debugMode = true;

        EditText editTextProfileName = (EditText) rootview.findViewById(R.id.editTextWizardProfileName);
		RadioButton radioButtonProfileExternal = (RadioButton) rootview
				.findViewById(R.id.radioButtonProfileExternal);
        RadioButton radioButtonProfileInternal = (RadioButton) rootview
                .findViewById(R.id.radioButtonOtherReceiver);

		CheckBox cbauto = (CheckBox) rootView.findViewById(R.id.checkBoxWizardAutoSwitch);

		// A new profile gets a fresh id, made active at once, and starts with auto-switch checked.
		// An existing profile keeps its id and shows its stored autoswitch value, defaulting to
		// true.
		if (getWizardActivity().newProfile) {
			((TextView) rootview.findViewById(R.id.mi_title)).setText(getPageResources().getString(R.string.create_profile));
			getWizardActivity().profileId = Preferences.init(this.getHostActivity()).createProfileId();
			Preferences.init(this.getHostActivity()).setActiveProfile(getWizardActivity().profileId);
			if (cbauto != null) {
				cbauto.setChecked(true);
			}
		}
		else {
			((TextView) rootview.findViewById(R.id.mi_title)).setText(getPageResources().getString(R.string.edit_profile));
			Preferences.init(this.getHostActivity()).setActiveProfile(getWizardActivity().profileId);
			if (cbauto != null) {
				cbauto.setChecked(Preferences.init(this.getHostActivity()).getBoolean2("autoswitch", true));
			}
		}

		TextView textViewProfileType = (TextView) rootview
				.findViewById(R.id.textViewProfileType);

		if (getWizardActivity().profileId == 0) {
			// Default profile: the profile type cannot be changed
			String profileDefaultName = getHostActivity().getString(R.string.default_profile);
			editTextProfileName.setText(Preferences.init(this.getHostActivity()).getString2("profile_name", profileDefaultName));
			editTextProfileName.setEnabled(true);
			radioButtonProfileInternal.setVisibility(View.GONE);
			radioButtonProfileExternal.setVisibility(View.GONE);
			textViewProfileType.setVisibility(View.GONE);
			cbauto.setVisibility(View.GONE);
		}
		else {

			editTextProfileName.setText(Preferences.init(this.getHostActivity()).getString2("profile_name", ""));
			editTextProfileName.setEnabled(true);
			radioButtonProfileInternal.setVisibility(View.VISIBLE);
			radioButtonProfileExternal.setVisibility(View.VISIBLE);
			textViewProfileType.setVisibility(View.VISIBLE);
		}

		// Any stored type other than "Other", including none, selects External and hides the
		// auto-switch box. This runs after the id-0 branch, so its visibility setting is the one
		// applied last.
		if ("Other".equals(Preferences.init(this.getHostActivity()).getString2("profile_type", "External"))) {
			radioButtonProfileInternal.setChecked(true);
            cbauto.setVisibility(View.VISIBLE);
		}
		else {
			radioButtonProfileExternal.setChecked(true);
            cbauto.setVisibility(View.GONE);
		}

        // The listeners are attached after the initial setChecked calls, so the first visibility
        // comes from the lines above rather than from these listeners.
        radioButtonProfileInternal.setOnCheckedChangeListener(new AutoSwitchVisibilityListener(cbauto));
        radioButtonProfileExternal.setOnCheckedChangeListener(new AutoSwitchInverseListener(cbauto));

		editTextProfileName.setVisibility(View.VISIBLE);
		editTextProfileName.clearFocus();
		rootview.clearFocus();

	}

	@Override
	public int getLayoutId() {
		return R.layout.wizardplayer_00_profile;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}

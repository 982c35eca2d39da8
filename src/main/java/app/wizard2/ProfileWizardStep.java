/*
 * Wizard step for creating or editing a settings profile: its name, its type (external or other)
 * and an auto-switch option. setupView runs first. It stores the view in the static currentView,
 * makes the chosen profile active and fills the fields from preferences. validateAndSave later
 * reads the same fields through currentView. Whether the profile is new, and its id, come from
 * static fields of WizardActivityMaterial. A successful save of a new profile clears the new flag.
 */
package app.wizard2;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import app.epg.AppController;
import app.main.Preferences;
import app.wizard.WizardFragment;
import de.zenrotec.dreamepg.WizardActivityMaterial;
import de.zenrotec.dreamepg.player.R;

public class ProfileWizardStep extends WizardFragment {

    /**
     * Static so that validateAndSave can reach the view built by setupView; it always holds the
     * most recently built view.
     */
    public static View currentView;

    @Override
    public int getLayoutId() {
        return R.layout.wizard_00_profile;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean validateAndSave() {
        final EditText editTextProfileName = (EditText) currentView.findViewById(R.id.editTextWizardProfileName);
        final RadioButton radioButtonProfileExternal = (RadioButton) currentView.findViewById(R.id.radioButtonProfileExternal);

        // Check if a profile with that name is already existing
        if (WizardActivityMaterial.newProfile && Preferences.init(getCurrentActivity()).getProfileList(false).contains(editTextProfileName.getText().toString().replace(",", ""))) {
            // Reached for a new profile whose name, with commas stripped, is already in the
            // profile list; for example, "Living,Room" is checked as "LivingRoom".
            AppController.getInstance(getCurrentActivity()).showErrorDialog(R.string.profile_exists_title, getCurrentActivity(), R.string.profile_exists_msg);
            return false;
        } else if (editTextProfileName.getText().toString().replace(",", "").length() <= 0) {
            // Reached when the name is empty after commas are removed, so ",," counts as empty.
            AppController.getInstance(getCurrentActivity()).showErrorDialog(R.string.profile_empty_title, getCurrentActivity(), R.string.profile_empty_msg);
            return false;
        } else {
            // A new profile is added once and the flag is then cleared, so a later validation in
            // the same run saves instead of adding again.
            if (WizardActivityMaterial.newProfile) {
                Preferences.init(getCurrentActivity()).addProfile(WizardActivityMaterial.profileId, editTextProfileName.getText().toString());
                WizardActivityMaterial.newProfile = false;
            } else {
                Preferences.init(getCurrentActivity()).saveProfile(WizardActivityMaterial.profileId, editTextProfileName.getText().toString());
            }

            Preferences.init(getCurrentActivity()).setString("profile_name", editTextProfileName.getText().toString());

            // The type is External when that radio button is checked and Other otherwise. Profile
            // id 0 always becomes Default, whatever the radio buttons show.
            String profileType = "Other";
            if (radioButtonProfileExternal.isChecked())
                profileType = "External";

            if (WizardActivityMaterial.profileId == 0)
                profileType = "Default";

            Preferences.init(getCurrentActivity()).setString("profile_type", profileType);

            final CheckBox checkBoxAutoSwitch = (CheckBox) currentView.findViewById(R.id.checkBoxWizardAutoSwitch);

            // autoswitch is saved only for Other profiles; External and Default leave the stored
            // value as it was.
            if ("Other".equals(profileType)) {
                Preferences.init(getCurrentActivity()).setBoolean("autoswitch", checkBoxAutoSwitch.isChecked());
            }
        }

        return true;
    }

    @Override
    public void setupView(View view) {
        if (WizardActivityMaterial.newProfile)
            ((TextView) view.findViewById(R.id.mi_title)).setText(getSafeContext().getString(R.string.create_profile));
        else
            ((TextView) view.findViewById(R.id.mi_title)).setText(getSafeContext().getString(R.string.edit_profile));


        // Must be stored before validateAndSave runs, since that method reads every field through
        // this static view.
        currentView = view;
        AppController.debugMode = true;

        final EditText editTextProfileName = (EditText) view.findViewById(R.id.editTextWizardProfileName);
        final RadioButton radioButtonProfileExternal = (RadioButton) view.findViewById(R.id.radioButtonProfileExternal);
        final RadioButton rb = (RadioButton) view.findViewById(R.id.radioButtonOtherReceiver);
        final CheckBox checkBoxAutoSwitch = (CheckBox) view.findViewById(R.id.checkBoxWizardAutoSwitch);

        // A new profile gets a fresh id, is made active and starts with auto-switch unticked. An
        // existing profile is made active and shows its stored autoswitch value, which defaults to
        // false.
        if (WizardActivityMaterial.newProfile) {
            WizardActivityMaterial.profileId = Preferences.init(getCurrentActivity()).createProfileId();
            Preferences.init(getCurrentActivity()).setActiveProfile(WizardActivityMaterial.profileId);
            checkBoxAutoSwitch.setChecked(false);
        } else {
            Preferences.init(getCurrentActivity()).setActiveProfile(WizardActivityMaterial.profileId);
            boolean autoswitch = Preferences.init(getCurrentActivity()).getBoolean2("autoswitch", false);
            checkBoxAutoSwitch.setChecked(autoswitch);
        }

        final TextView editTextProfileType = (TextView) view.findViewById(R.id.textViewProfileType);

        // Profile 0 is the default profile: its name falls back to the localized default name, and
        // the type radio buttons, type label and auto-switch box are hidden.
        if (WizardActivityMaterial.profileId == 0) {
            String defaultProfile = getCurrentActivity().getString(R.string.default_profile);
            editTextProfileName.setText(Preferences.init(getCurrentActivity()).getString2("profile_name", defaultProfile));
            editTextProfileName.setEnabled(true);
            rb.setVisibility(View.GONE);
            radioButtonProfileExternal.setVisibility(View.GONE);
            editTextProfileType.setVisibility(View.GONE);
            checkBoxAutoSwitch.setVisibility(View.GONE);
        } else {
            editTextProfileName.setText(Preferences.init(getCurrentActivity()).getString2("profile_name", ""));
            editTextProfileName.setEnabled(true);
            rb.setVisibility(View.VISIBLE);
            radioButtonProfileExternal.setVisibility(View.VISIBLE);
            editTextProfileType.setVisibility(View.VISIBLE);
        }

        // A missing profile_type counts as External, so only a stored Other checks the
        // other-receiver radio button and shows auto-switch.
        if ("Other".equals(Preferences.init(getCurrentActivity()).getString2("profile_type", "External"))) {
            rb.setChecked(true);
            checkBoxAutoSwitch.setVisibility(View.VISIBLE);
        } else {
            radioButtonProfileExternal.setChecked(true);
            checkBoxAutoSwitch.setVisibility(View.GONE);
        }

        // The paired listeners keep the auto-switch box visible exactly while Other is selected.
        rb.setOnCheckedChangeListener(new ShowOnCheckListener(checkBoxAutoSwitch));
        radioButtonProfileExternal.setOnCheckedChangeListener(new HideOnCheckListener(checkBoxAutoSwitch));
        getWizardActivity().hideKeyboard();
    }

}

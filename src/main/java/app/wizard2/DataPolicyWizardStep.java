/*
 * Wizard step that shows the data policy in a web view and needs a consent checkbox ticked before
 * it reports valid input. setupView keeps the root view and pre-ticks the box from the saved
 * acceptance. validateAndSave reads the checkbox through that stored view, so it depends on
 * setupView having run first. The checkbox state is persisted on every validation, and an unticked
 * box also brings up an explanatory alert and a false result.
 */
package app.wizard2;

import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;

import androidx.appcompat.app.AlertDialog;

import app.epg.AppController;
import app.main.Preferences;
import app.wizard.WizardFragment;
import de.zenrotec.dreamepg.player.R;

public class DataPolicyWizardStep extends WizardFragment {

    public static final int position = 0;
    public View rootView;

    @Override
    public int getLayoutId() {
        return R.layout.wizard_01_datapolicy;
    }

    @Override
    public boolean validateAndSave() {
        final CheckBox checkBoxWizardDataPolicy = (CheckBox) rootView.findViewById(R.id.checkBoxWizardDataPolicy);
        // The key depends on the build: with alarms disabled the state goes under
        // data_policy_consent, otherwise under data_policy_checked, so the two builds keep
        // separate flags.
        Preferences.init(getCurrentActivity()).setBoolean(AppController.getInstance(getCurrentActivity()).alarmsDisabled ? "data_policy_consent" : "data_policy_checked", checkBoxWizardDataPolicy.isChecked());

        // The alert is informational only; its OK button does nothing beyond closing it, and any
        // failure to show it is ignored.
        if (!checkBoxWizardDataPolicy.isChecked()) {
            AlertDialog.Builder b = new AlertDialog.Builder(getCurrentActivity(),
                    androidx.appcompat.R.style.Theme_AppCompat_Light_Dialog_Alert);
            b.setTitle(R.string.need_datapolicy_title);
            b.setMessage(R.string.need_datapolicy_msg);
            b.setPositiveButton(R.string.ok, new NoOpListener());
            try {
                Dialog d = b.create();
                d.show();
            } catch (Exception e) {
            }
        }

        // The same checked state that was just saved decides the result.
        return checkBoxWizardDataPolicy.isChecked();
    }

    @Override
    public void onExtraAction() {
        // The extra action records a purchase-request marker through saveLocations, passing null
        // as the first argument.
        AppController.getInstance(getCurrentActivity()).saveLocations(null, "PURCHASE_REQUESTED");
    }

    @Override
    public void setupView(View view) {
        rootView = view;
        final WebView wv = (WebView) view.findViewById(R.id.webviewpolicy);
        wv.setBackgroundColor(AppController.getInstance(getCurrentActivity()).getColorResourceId(getWizardActivity(), R.color.colorWizardBackground));

        // The policy HTML is rendered with inline white-on-blue styling and no base URL. The
        // boolean argument is true when any of the four stored flags read through getBoolean2 is
        // set, each defaulting to false.
        wv.loadDataWithBaseURL(null, AppController.getInstance(getCurrentActivity()).loadDataPolicy(getCurrentActivity(), "background-color:#2d5b81;color:#ffffff",
                Preferences.init(null).getBoolean2("134E6916225CB52D17A88B9D2C58AF65CC773271B44BB895A3F286FADD8A40611F60EB6278802A19880BBD421E440BB9", false) ||
                Preferences.init(null).getBoolean2("774E6916225CB52D17A77B9D2C58AF65CC773271B44BB895A3F286FADD8A40611F60EB6278802A19880BBD421E440BBC", false) ||
                Preferences.init(null).getBoolean2("564E6916225CB52D17A77B9D2C58AF65CC773271B44BB895A3F286FADD8A40611F60EB6278802A19880BBD421E440BB9", false) ||
                Preferences.init(null).getBoolean2("777E6916225CB52D17A77B9D2C58AF65CC773271B44BB895A3F286FADD8A40611F60EB6278802A19880BBD421E440BBC", false)),
                "text/html", "utf-8", null);

        final CheckBox checkBoxWizardDataPolicy = (CheckBox) view.findViewById(R.id.checkBoxWizardDataPolicy);
        // Pre-ticking from the stored acceptance lets a user who already agreed pass this step
        // without ticking again.
        checkBoxWizardDataPolicy.setChecked(AppController.getInstance(getCurrentActivity()).hasAcceptedDataPolicy(getCurrentActivity()));
    }
}

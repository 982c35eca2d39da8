/*
 * First wizard step. It greets the user, lets them pick the interface language from a spinner and
 * offers to restore a backup file. setupView maps the stored language_id to a spinner index, and
 * the selection listener maps an index back to a code. A real change persists the new language and
 * a matching time format, then restarts the main activity. Each time the view is built it also
 * selects profile index 0, enables debug mode and sets a fixed group of preference flags. The
 * extra action opens the system document picker for a backup, using request code 3.
 */
package app.wizard2;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import app.epg.AppController;
import app.main.MainActivity;
import app.main.Preferences;
import app.wizard.WizardFragment;
import de.zenrotec.dreamepg.player.R;

public class LanguageWizardStep extends WizardFragment {

    public static final int position = 0;

    @Override
    public int getLayoutId() {
        return R.layout.wizard_01_welcome;
    }

    @SuppressLint("InlinedApi")
	@Override
    public void setupView(View view) {

        AppController.debugMode = true;
        Preferences.init(getCurrentActivity()).setActiveProfileIndex(0);

        final Spinner spinnerLang = (Spinner) view.findViewById(R.id.spinner_wizard_lang);
        final String lang = Preferences.init(getCurrentActivity()).getString2("language_id", "en");

        String welcome = getCurrentActivity().getString(R.string.welcome_to_dream_epg);

        if (AppController.getSharedInstance().alarmsDisabled) {
            welcome = getCurrentActivity().getString(R.string.welcome_to_dream_player);
        }

        ((TextView) view.findViewById(R.id.mi_title)).setText(new StringBuilder(welcome).append(getCurrentActivity().getString(R.string.app_name)).toString());

        try {
            // Spinners with more than two entries use the full list, where index 0 is de and 1 is
            // en; for example, a stored pt selects index 4. Any unknown code falls back to index
            // 1. This order must match the index-to-code mapping in the listener below.
            if (spinnerLang.getCount() > 2) {
                if ("de".equals(lang))
                    spinnerLang.setSelection(0);
                else if ("fr".equals(lang))
                    spinnerLang.setSelection(2);
                else if ("it".equals(lang))
                    spinnerLang.setSelection(3);
                else if ("pt".equals(lang))
                    spinnerLang.setSelection(4);
                else if ("pl".equals(lang))
                    spinnerLang.setSelection(5);
                else if ("es".equals(lang))
                    spinnerLang.setSelection(6);
                else if ("nl".equals(lang))
                    spinnerLang.setSelection(7);
                else if ("ru".equals(lang))
                    spinnerLang.setSelection(8);
                else if ("sk".equals(lang))
                    spinnerLang.setSelection(9);
                else
                    spinnerLang.setSelection(1);
            } else {
                // A spinner with two or fewer entries offers only German and English, so every
                // code except de selects index 1.
                if ("de".equals(lang))
                    spinnerLang.setSelection(0);
                else
                    spinnerLang.setSelection(1);
            }
        } catch (Exception e2) {
        }

        spinnerLang.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(final AdapterView<?> parent, final View view, final int pos, final long id) {
                // Index 0, and any index outside 1 to 9, maps to de; for example, pos 6 yields es.
                String newLang = "de";

                if (pos == 1)
                    newLang = "en";
                else if (pos == 2)
                    newLang = "fr";
                else if (pos == 3)
                    newLang = "it";
                else if (pos == 4)
                    newLang = "pt";
                else if (pos == 5)
                    newLang = "pl";
                else if (pos == 6)
                    newLang = "es";
                else if (pos == 7)
                    newLang = "nl";
                else if (pos == 8)
                    newLang = "ru";
                else if (pos == 9)
                    newLang = "sk";

                // The new code is compared with the language read when the view was built. A
                // callback for the entry that is already selected therefore writes nothing and
                // triggers no restart.
                if (!newLang.equals(lang)) {
                    Preferences.init(getCurrentActivity()).setString("language_id", newLang);
                    // Every listed language except English gets time_format 0. English, the only
                    // other outcome, gets 1.
                    if ("de".equals(newLang) || "it".equals(newLang) || "fr".equals(newLang) || "pt".equals(newLang)
                            || "pl".equals(newLang) || "es".equals(newLang) || "nl".equals(newLang)
                            || "ru".equals(newLang) || "sk".equals(newLang))
                        Preferences.init(getCurrentActivity()).setString("time_format", "0");
                    else
                        Preferences.init(getCurrentActivity()).setString("time_format", "1");
                    // The restart happens after both preferences are written, so MainActivity
                    // starts with the new language_id and time_format.
                    AppController.restartActivityClass(getCurrentActivity(), MainActivity.class);
                }
            }

            @Override
            public void onNothingSelected(final AdapterView<?> parent) {
                // Do nothing
            }
        });

        try {
            // Keeps the soft keyboard hidden when the step opens; failures are ignored.
            getCurrentActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        } catch (Exception e1) {
        }

        // demo_installed is set only on non-old versions where the named companion package is
        // installed; nothing here ever clears it.
        if (!AppController.getInstance(getCurrentActivity()).isOldVersion() && AppController.getInstance(getCurrentActivity()).isPackageInstalled("de.zenrotec.dreamepg.free"))
                Preferences.init(getCurrentActivity()).setBoolean("demo_installed", true);
        // These flags are set unconditionally every time the view is built.
        Preferences.getInstance().setBoolean("v6", true);
        Preferences.getInstance().setBoolean("v7", true);
        Preferences.getInstance().setBoolean("v74", true);
        Preferences.getInstance().setBoolean("v8e", true);
        Preferences.getInstance().setBoolean("duplicatefix", true);
    }

    @Override
    public void onExtraAction() {
        // Builds with alarms disabled suggest a different backup file name.
        String backupFileName = "dreamEPGBackup.bkp";
        if(AppController.getInstance(this.getActivity()).alarmsDisabled)
            backupFileName = "dreamPlayerBackup.bkp";

        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_TITLE, backupFileName);

        // The initial folder hint, Downloads on primary storage, is passed only from API 26
        // (Android O), which introduced EXTRA_INITIAL_URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, DocumentsContract.buildDocumentUri("com.android.externalstorage.documents", "primary:" + Environment.DIRECTORY_DOWNLOADS));

        // Request code 3 lets the activity's result handler tell this picker result apart from
        // others.
        getCurrentActivity().startActivityForResult(intent, 3);
    }

}

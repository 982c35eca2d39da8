/*
 * First wizard page. It sets the title by mode, resets the active profile index to 0, sets
 * fresh-install version flags and lets the user pick the app language from a spinner. Language
 * codes and spinner positions are mapped both ways by parallel if-chains, one in bindView and one
 * in the selection listener, so a new language must be added to both at the same position.
 * Choosing a different language stores it with a matching time format and restarts the player
 * activity. chooseBackupLocation opens the system document picker, and its result goes to the host
 * activity under request code 3.
 */
package app.wizard;

import android.content.Intent;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import app.epg.AppController;

import app.main.Preferences;


import de.zenrotec.dreamepg.MainActivityPlayer;
import de.zenrotec.dreamepg.player.R;

public class WelcomeWizardPage extends WizardFragment {

	public static final int pageIndex = 0;

	@Override
	public int getLayoutId() {
		return R.layout.wizardplayer_01_welcome;
	}

	@Override
	public void chooseBackupLocation() {
		// Open document picker (set filepath, type, mimetype)
		String filename = "dreamEPGBackup.bkp";
		if (AppController.getInstance(this.getActivity()).alarmsDisabled) {
			filename = "dreamPlayerBackup.bkp";
		}
		Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("*/*");
		intent.putExtra(Intent.EXTRA_TITLE, filename);
		// EXTRA_INITIAL_URI exists only from API 26. There the picker starts in the Downloads
		// folder of primary external storage; older versions open at the picker's default
		// location.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
			intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, DocumentsContract.buildDocumentUri("com.android.externalstorage.documents", "primary:" + Environment.DIRECTORY_DOWNLOADS));
		}
		// The result comes back to the host activity's onActivityResult with request code 3.
		getHostActivity().startActivityForResult(intent, 3);
	}

	@Override
	public void bindView(View rootview) {

		AppController.debugMode = true;

		if (getWizardActivity().isProfileMode()) {
			if (getWizardActivity().newProfile) {
				((TextView) rootview.findViewById(R.id.mi_title)).setText(getPageResources().getString(R.string.create_profile));
			} else {
				((TextView) rootview.findViewById(R.id.mi_title)).setText(getPageResources().getString(R.string.edit_profile));
			}
		} else {
			String title = getHostActivity().getString(R.string.welcome_to_dream_epg);
			// With alarmsDisabled set, the title is the player welcome text alone. Otherwise the
			// app name is appended directly after the welcome text, with no separator added here.
			if (AppController.getInstanceWithoutContext().alarmsDisabled) {
				title = getHostActivity().getString(R.string.welcome_to_dream_player);
				((TextView) rootview.findViewById(R.id.mi_title)).setText(title);
			} else {
				((TextView) rootview.findViewById(R.id.mi_title)).setText(new StringBuilder(title).append(getHostActivity().getString(R.string.app_name)).toString());
			}
		}

		// This runs in both modes, each time the page is bound.
		Preferences.init(this.getHostActivity()).setActiveProfileIndex(0);

		Spinner langSpinner = (Spinner) rootview.findViewById(R.id.spinner_wizard_lang);
		final String startlang = Preferences.init(this.getHostActivity()).getString2("language_id", "en");
		Preferences.init(this.getHostActivity()).getString2("theme_id", "light");

		// Spinner positions are 0 de, 1 en, 2 fr, 3 it, 4 pt, 5 pl, 6 es, 7 nl, 8 ru and 9 sk. Any
		// other stored code, "en" included, selects position 1.
		if ("de".equals(startlang)) {
			langSpinner.setSelection(0);
		} else if ("fr".equals(startlang)) {
			langSpinner.setSelection(2);
		} else if ("it".equals(startlang)) {
			langSpinner.setSelection(3);
		} else if ("pt".equals(startlang)) {
			langSpinner.setSelection(4);
		} else if ("pl".equals(startlang)) {
			langSpinner.setSelection(5);
		} else if ("es".equals(startlang)) {
			langSpinner.setSelection(6);
		} else if ("nl".equals(startlang)) {
			langSpinner.setSelection(7);
		} else if ("ru".equals(startlang)) {
			langSpinner.setSelection(8);
		} else if ("sk".equals(startlang)) {
			langSpinner.setSelection(9);
		} else {
			langSpinner.setSelection(1);
		}

		// Version flags for a fresh install
		Preferences.getInstance().setBoolean("v700", true);
		// These flags are set to true on every bind of this page, in profile mode as well.
		Preferences.getInstance().setBoolean("v9newinstall", true);
		Preferences.getInstance().setBoolean("v6", true);
		Preferences.getInstance().setBoolean("v7", true);
		Preferences.getInstance().setBoolean("v74", true);

		langSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

				// Position 0 and any position outside 1 to 9 both yield "de".
				String lang = "de";
				if (position == 1) {
					lang = "en";
				}
				else if (position == 2) {
					lang = "fr";
				}
				else if (position == 3) {
					lang = "it";
				}
				else if (position == 4) {
					lang = "pt";
				}
				else if (position == 5) {
					lang = "pl";
				}
				else if (position == 6) {
					lang = "es";
				}
				else if (position == 7) {
					lang = "nl";
				} else if (position == 8) {
					lang = "ru";
				} else if (position == 9) {
					lang = "sk";
				}

				// Only a change from the language read at bind time is stored; picking the current
				// language again does nothing. Example: with startlang "fr", position 6 gives
				// "es", which is stored before the restart.
				if (!lang.equals(startlang)) {
					// Store the language and restart the activity
					Preferences.init(WelcomeWizardPage.this.getHostActivity()).setString("language_id", lang);

					if ("de".equals(lang)) {
						Preferences.init(WelcomeWizardPage.this.getHostActivity()).setString("time_format", "0");
					} else if ("it".equals(lang)) {
						Preferences.init(WelcomeWizardPage.this.getHostActivity()).setString("time_format", "0");
					} else if ("fr".equals(lang)) {
						Preferences.init(WelcomeWizardPage.this.getHostActivity()).setString("time_format", "0");
					} else if ("pt".equals(lang)) {
						Preferences.init(WelcomeWizardPage.this.getHostActivity()).setString("time_format", "0");
					} else if ("pl".equals(lang)) {
						Preferences.init(WelcomeWizardPage.this.getHostActivity()).setString("time_format", "0");
					} else if ("es".equals(lang)) {
						Preferences.init(WelcomeWizardPage.this.getHostActivity()).setString("time_format", "0");
					} else if ("nl".equals(lang)) {
						Preferences.init(WelcomeWizardPage.this.getHostActivity()).setString("time_format", "0");
					} else if ("ru".equals(lang)) {
						Preferences.init(WelcomeWizardPage.this.getHostActivity()).setString("time_format", "0");
					} else if ("sk".equals(lang)) {
						Preferences.init(WelcomeWizardPage.this.getHostActivity()).setString("time_format", "0");
					} else {
						// Only "en" reaches this branch, since the listener yields no other code,
						// so English gets time_format "1" and every other language gets "0".
						Preferences.init(WelcomeWizardPage.this.getHostActivity()).setString("time_format", "1");
					}


					// The restart follows the writes above, so language_id and time_format are
					// already stored when the activity starts again.
					AppController.restartActivityClass(WelcomeWizardPage.this.getHostActivity(), MainActivityPlayer.class);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// If setting the soft input mode throws, the error is ignored and binding goes on.
		try {
			getHostActivity().getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		} catch (Exception eie) {
		}

		// DreamEPG Player check
		if (!AppController.getInstance(this.getHostActivity()).isOldVersion()) {
			// This page only ever sets demo_installed to true and never clears it, and only when
			// isOldVersion is false.
			if (AppController.getInstance(this.getHostActivity()).isPackageInstalled("de.zenrotec.dreamepg.free")) {
				Preferences.init(this.getHostActivity()).setBoolean("demo_installed", true);
			}

		}

	}
}

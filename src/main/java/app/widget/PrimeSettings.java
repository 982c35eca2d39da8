/*
 * Configuration screen for one prime time widget, and the reader for its stored settings. onCreate
 * reads the widget id, shows a bouquet spinner and a picon checkbox prefilled from getSetting, and
 * leaves the result cancelled until save runs. save writes "prime_bq" and "prime_picon" plus the
 * id to a private preferences file, broadcasts a configuration change to PrimeWidgetProvider and
 * returns the id with RESULT_OK. getSetting is the static reader that EventViewsFactory uses for
 * the same keys.
 */
package app.widget;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;

import app.adapters.BouquetSpinnerAdapter;
import app.epg.AppController;
import app.main.Preferences;
import app.model.ServiceList;
import de.zenrotec.dreamepg.player.R;

/*
 * The configuration screen for the {@link PrimeWidgetProvider} AppWidget: the bouquet whose prime
 * time programmes it lists, and whether picons are shown.
 */
public final class PrimeSettings extends Activity {
	public Spinner bouquetSpinner;
	public BouquetSpinnerAdapter bouquetAdapter;
	public CheckBox piconCheckBox;
	public int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

	/**
	 * Keys are "prime_" + name + widget id, e.g. "prime_bq12". For "picon" it returns a Boolean
	 * that defaults to true; any other name returns the stored String or null.
	 */
	public static Object getSetting(Context paramContext, int paramInt, String paramString) {
		SharedPreferences localObject = paramContext.getSharedPreferences("de.zenrotec.dreamepg.widget.prime.PrimeWidgetProvider", MODE_PRIVATE);
		if (paramString.equals("picon"))
			return localObject.getBoolean("prime_" + paramString + paramInt, true);
		String value = localObject.getString("prime_" + paramString + paramInt, null);
		if (value != null)
			return value;
		return null;
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Preferences.init(getBaseContext());
		setTitle(R.string.prime);
		// The widget host cancels the placement when the screen is left without saving.
		setResult(RESULT_CANCELED);
		setContentView(R.layout.widget_prime_configure);

		appWidgetId = getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
		// Without a widget id there is nothing to configure, so the activity closes with the
		// cancelled result.
		if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
			finish();
			return;
		}
		bouquetSpinner = (Spinner) findViewById(R.id.spinnerBouquetSelection);
		bouquetAdapter = new BouquetSpinnerAdapter(bouquetSpinner, this, android.R.layout.simple_spinner_item, false);
		bouquetSpinner.setAdapter(bouquetAdapter);
		piconCheckBox = (CheckBox) findViewById(R.id.checkBoxPicons);
		piconCheckBox.setChecked((Boolean) getSetting(this, appWidgetId, "picon"));
		findViewById(R.id.buttonSave).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				save();
			}
		});
	}

	/** Stores the choice under the keys getSetting reads, updates the widget and hands its id back. */
	public final void save() {
		// The spinner's item text is resolved back to a bouquet by name. If none matches, no
		// bouquet id is stored, getSetting returns null and loadEvents queries nothing.
		ServiceList bouquet = AppController.getInstance(this).findBouquetByName(bouquetAdapter.getItem(bouquetSpinner.getSelectedItemPosition()));
		// commit writes synchronously, so the values are stored before the broadcast below makes
		// the provider rebind the widget's list.
		getSharedPreferences("de.zenrotec.dreamepg.widget.prime.PrimeWidgetProvider", MODE_PRIVATE).edit()
				.putString("prime_bq" + appWidgetId, bouquet != null ? bouquet.bouquetId : null)
				.putBoolean("prime_picon" + appWidgetId, piconCheckBox.isChecked())
				.commit();

		// The provider binds the widget's list to its events.
		Intent update = new Intent(this, PrimeWidgetProvider.class);
		update.setAction("de.zenrotec.dreamepg.widget.prime.CONFIGURATION_CHANGED");
		sendBroadcast(update);

		Intent resultValue = new Intent();
		resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		// RESULT_OK together with the widget id tells the host to keep the placed widget.
		setResult(RESULT_OK, resultValue);
		finish();
	}
}

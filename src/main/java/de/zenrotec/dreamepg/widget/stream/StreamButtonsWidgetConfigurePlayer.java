/*
 * Configuration activity for the button-grid stream widget. The user picks a bouquet and a button
 * count. On Save the choice is stored per widget id in SharedPreferences,
 * StreamButtonsWidgetFullProviderPlayer is asked by broadcast to redraw, and the activity returns
 * RESULT_OK with the widget id. onCreate sets RESULT_CANCELED first, so leaving any other way
 * cancels placement. The preference file name and keys written here must match the ones the
 * provider's onUpdate reads.
 */
package de.zenrotec.dreamepg.widget.stream;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Spinner;

import androidx.constraintlayout.core.parser.a_2;

import app.adapters.BouquetSpinnerAdapter;
import app.epg.AppController;
import app.main.Preferences;

import de.zenrotec.dreamepg.player.R;

/*
 * The configuration screen for the {@link StreamButtonsWidgetFullProviderPlayer} AppWidget.
 */
public class StreamButtonsWidgetConfigurePlayer extends Activity {
	public Spinner bouquetSpinner;
	public Spinner countSpinner;
	/**
	 * Read from the launching intent's extras in onCreate. If the extra is missing the id stays
	 * invalid, and onCreate finishes the activity.
	 */
	public int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
	public ButtonsSaveClickListener saveClickListener = new ButtonsSaveClickListener();
	public BouquetSpinnerAdapter bouquetAdapter;
	public final static int defaultWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

	private class ButtonsSaveClickListener implements View.OnClickListener {

		@Override
		public void onClick(View arg0) {
			final Context context = StreamButtonsWidgetConfigurePlayer.this;

			// When a_2.e() returns false, only an alert built from the only_premium strings is
			// shown. Nothing is saved and the activity stays open.
			if (!a_2.e()) {
				// Only Full
				AlertDialog.Builder builder;

				builder = new AlertDialog.Builder(context, AppController.getInstance(context).getDialogTheme2());

				builder.setTitle(R.string.only_premium_title);
				builder.setMessage(R.string.only_premium_widget);
				builder.setPositiveButton(R.string.ok, null);

				final Dialog dialog = builder.create();

				// Any exception from show() is logged and swallowed, so the click handler itself
				// does not fail.
				try {
					dialog.show();
				} catch (Exception e) {
					AppController.logException("Exception", e);

				}

			} else {
				int selItem = appWidgetId;
				// The bouquet is read from the adapter at the spinner's position. The count is the
				// spinner item as a string such as "9".
				String bq = bouquetAdapter.getItem(bouquetSpinner.getSelectedItemPosition());
				String count = (String) countSpinner.getSelectedItem();

				SharedPreferences prefs = context.getSharedPreferences("de.zenrotec.dreamepg.widget.stream.StreamButtonsWidgetProvider", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = prefs.edit();
				// Keys carry the widget id as a suffix, e.g. "stream_btn_bq17" and
				// "stream_btn_count17" for widget 17, so several widgets keep separate settings.
				editor.putString("stream_btn_bq" + selItem, bq);
				editor.putString("stream_btn_count" + selItem, count);
				// commit() writes synchronously, so the values are stored before the broadcast
				// below makes the provider read them.
				editor.commit();

				Intent intent = new Intent(context, StreamButtonsWidgetFullProviderPlayer.class);
				// The provider reacts to this action by refreshing all of its widgets, not only
				// this id.
				intent.setAction("de.zenrotec.dreamepg.widget.streambuttons.CONFIGURATION_CHANGED");
				intent.putExtra("id", appWidgetId);
				context.sendBroadcast(intent);

				// It is the responsibility of the configuration activity to update the app widget
				AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
				RemoteViews views = null;
				// Maps the count to a layout: "12" to widget_zap_layout_4, "9" to layout_3, "6" to
				// layout_2, "3" to layout_1, and any other value to layout_5. The provider's
				// onUpdate uses the same mapping on the parsed number.
				int layout = R.layout.widget_zap_layout_5;if ("12".equals(countSpinner.getSelectedItem())) {
					layout = R.layout.widget_zap_layout_4;
				} else if ("9".equals(countSpinner.getSelectedItem())) {
					layout = R.layout.widget_zap_layout_3;
				} else if ("6".equals(countSpinner.getSelectedItem())) {
					layout = R.layout.widget_zap_layout_2;
				} else if ("3".equals(countSpinner.getSelectedItem())) {
					layout = R.layout.widget_zap_layout_1;
				}
				views = new RemoteViews(context.getPackageName(), layout);

				// These views hold only the bare layout. The picons and click intents are filled
				// in by the provider's onUpdate, triggered by the broadcast above.
				appWidgetManager.updateAppWidget(appWidgetId, views);

				// Make sure we pass back the original appWidgetId
				Intent resultValue = new Intent();
				resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
				setResult(RESULT_OK, resultValue);
				finish();
			}
		}

	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Init prefs
		Preferences.init(getBaseContext());

		setTitle(getResources().getString(R.string.widget_configure_stream_title));

		// Set the result to CANCELED. This will cause the widget host to cancel
		// out of the widget placement if the user presses the back button.
		setResult(RESULT_CANCELED);

		setContentView(R.layout.widget_stream_buttons_configure);

		bouquetSpinner = (Spinner) findViewById(R.id.spinnerBouquetSelection);
		countSpinner = (Spinner) findViewById(R.id.spinnerPiconCount);
		bouquetAdapter = new BouquetSpinnerAdapter(bouquetSpinner, this, android.R.layout.simple_spinner_item, false);
		bouquetSpinner.setAdapter(bouquetAdapter);

		findViewById(R.id.buttonSave).setOnClickListener(saveClickListener);

		// Find the widget id from the intent.
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		if (extras != null) {
			appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
					AppWidgetManager.INVALID_APPWIDGET_ID);
		}

		// If they gave us an intent without the widget id, just bail.
		if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
			// finish() does not leave onCreate, so the count preselection below still runs.
			finish();
		}

		// Preselects the third entry of the count spinner. Which count that is depends on the
		// spinner's entries.
		countSpinner.setSelection(2);
	}
}

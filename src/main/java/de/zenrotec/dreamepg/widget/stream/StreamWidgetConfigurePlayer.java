/*
 * Configuration activity for the single-service stream widget. The user picks a service from a
 * spinner. On Save its key is stored per widget id in SharedPreferences,
 * StreamWidgetProviderPlayer is asked by broadcast to redraw, and the activity returns RESULT_OK
 * with the widget id. onCreate sets RESULT_CANCELED first, so leaving without saving cancels
 * placement. An empty selection is stored as "CURRENT", which the provider handles separately.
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

import app.adapters.ServiceSpinnerAdapter;
import app.epg.AppController;
import app.main.Preferences;

import de.zenrotec.dreamepg.player.R;

/*
 * The configuration screen for the {@link StreamWidgetProviderPlayer} AppWidget.
 */
public class StreamWidgetConfigurePlayer extends Activity {
	public Spinner streamSpinner;
	/**
	 * Read from the launching intent's extras in onCreate. A missing extra leaves it invalid, and
	 * onCreate finishes the activity.
	 */
	public int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
	public StreamSaveClickListener saveClickListener = new StreamSaveClickListener();
	public ServiceSpinnerAdapter streamAdapter;
	public final static int defaultWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

	private class StreamSaveClickListener implements View.OnClickListener {

		@Override
		public void onClick(View arg0) {
			final Context context = StreamWidgetConfigurePlayer.this;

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
				// The position is -1 (INVALID_POSITION) when nothing is selected. The bounds check
				// then leaves streamSvc empty.
				int selected = streamSpinner.getSelectedItemPosition();
				String streamSvc = "";
				if (selected >= 0 && streamAdapter.keys.size() > selected)
					streamSvc = (String) streamAdapter.keys.get(selected);

				SharedPreferences prefs = context.getSharedPreferences("de.zenrotec.dreamepg.widget.stream.StreamWidgetProviderPlayer", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = prefs.edit();
				// Both an empty key and a null entry in keys are stored as "CURRENT". The provider
				// then leaves the labels untouched but still passes "CURRENT" on when the widget
				// is tapped.
				if (streamSvc == null || streamSvc.length() == 0) {
					streamSvc = "CURRENT";
				}
				// The key is "stream_svc" plus the widget id, e.g. "stream_svc17", and must match
				// the key the provider's onUpdate reads.
				editor.putString("stream_svc" + selItem, streamSvc);
				// commit() writes synchronously, so the value is stored before the broadcast below
				// makes the provider read it.
				editor.commit();

				Intent intent = new Intent(context, StreamWidgetProviderPlayer.class);
				// The provider refreshes all of its widgets on this action.
				intent.setAction("de.zenrotec.dreamepg.widget.stream.CONFIGURATION_CHANGED");
				intent.putExtra("id", appWidgetId);
				context.sendBroadcast(intent);

				// It is the responsibility of the configuration activity to update the app widget
				AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
				RemoteViews views = null;
				int layout = R.layout.widget_stream_layout;
				// Only the bare layout is pushed here. The labels, picon and click intents come
				// from the provider's onUpdate after the broadcast.
				views = new RemoteViews(context.getPackageName(), layout);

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

		setContentView(R.layout.widget_stream_configure);

		streamSpinner = (Spinner) findViewById(R.id.spinnerStreamSelection);
		streamAdapter = new ServiceSpinnerAdapter(null, this, this, android.R.layout.simple_spinner_item, null, true);
		streamSpinner.setAdapter(streamAdapter);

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
			finish();
		}
	}
}

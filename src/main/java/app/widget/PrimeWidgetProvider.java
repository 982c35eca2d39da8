package app.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.widget.RemoteViews;

import de.zenrotec.dreamepg.player.R;

import java.util.Date;

import app.database.DatabaseHelper;
import app.epg.AppController;
import app.main.MainActivity;

public final class PrimeWidgetProvider extends AppWidgetProvider {
	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		super.onDeleted(context, appWidgetIds);
	}

	@Override
	public void onDisabled(Context context) {
		super.onDisabled(context);
	}

	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			// Sent when a list item is tapped: the template PendingIntent merged with that item's
			// fill-in extras. Any exception, including a null action, is swallowed by the catch
			// below.
			if (intent.getAction().equals("de.zenrotec.dreamepg.TOAST_ACTION")) {
				final String serviceRef = intent.getStringExtra("de.zenrotec.dreamepg.widget.EVENT_SERVICEREF");
				final String starttime = intent.getStringExtra("de.zenrotec.dreamepg.widget.EVENT_START");
				Intent intent2 = new Intent(context, MainActivity.class);
				intent2.putExtra("de.zenrotec.dreamepg.widget.EVENT_SERVICEREF", serviceRef);
				intent2.putExtra("de.zenrotec.dreamepg.widget.EVENT_START", starttime);
				// Required because the activity is started from a receiver, not from an Activity
				// context.
				intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// The timestamp gives every launch a distinct extra value.
				intent2.putExtra("INTENTID", DatabaseHelper.getDateTimeParser().format(new Date()));
				intent2.setAction("de.zenrotec.dreamepg.widget.EVENT_ID");
				context.startActivity(intent2);
			} else {
				// Rebinds the layouts only, e.g. after a theme switch. The list data is not
				// reloaded.
				if (intent.getAction().equals("de.zenrotec.dreamepg.widget.prime.CONFIGURATION_CHANGED")) {
					final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
					final ComponentName thisAppWidgetComponentName = new ComponentName(context.getPackageName(), PrimeWidgetProvider.class.getName());
					int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisAppWidgetComponentName);
					this.onUpdate(context, appWidgetManager, appWidgetIds);
				} else if (intent.getAction().equals("de.zenrotec.dreamepg.widget.prime.REFRESH_WIDGETS")) {
					AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
					ComponentName thisAppWidgetComponentName = new ComponentName(context.getPackageName(), PrimeWidgetProvider.class.getName());
					int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisAppWidgetComponentName);

					// Now update all widgets
					for (int i = 0; i < appWidgetIds.length; i++) {
						// Makes each widget's factory run onDataSetChanged and reload its events
						// before the views are rebound below.
						appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds[i], R.id.stack_view);
					}

					this.onUpdate(context, appWidgetManager, appWidgetIds);
				}
			}

			// Lets the base class dispatch the standard widget broadcasts to onUpdate, onDeleted
			// and the others.
			super.onReceive(context, intent);
		} catch (Exception e) {

		}
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		for (int i = 0; i < appWidgetIds.length; ++i) {
			// Here we setup the intent which points to the EventWidgetService which will provide the views for this collection.
			Intent intent = new Intent(context, EventWidgetService.class);
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetIds[i]);
			// When intents are compared, the extras are ignored, so we need to embed the extras into the data so that the extras will not be ignored.
			intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
			// The theme is read at each update, so a theme change shows only after the next update
			// or configuration broadcast.
			RemoteViews rv = new RemoteViews(context.getPackageName(), AppController.getInstance(context).isDarkTheme() ? R.layout.widget_prime_layout_dark : R.layout.widget_prime_layout);
			rv.setRemoteAdapter(appWidgetIds[i], R.id.stack_view, intent);
			// The empty view is displayed when the collection has no items. It should be a sibling of the collection view.
			rv.setEmptyView(R.id.stack_view, R.id.empty_view);

			// Here we setup the a pending intent template. Individuals items of a collection cannot setup their own pending intents, instead, the collection as a whole can setup a pending intent template, and the individual items can set a fillInIntent
			// to create unique behaviour on an item to item basis.
			Intent toastIntent = new Intent(context, PrimeWidgetProvider.class);
			toastIntent.setAction("de.zenrotec.dreamepg.TOAST_ACTION");
			toastIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetIds[i]);
			intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
			// FLAG_MUTABLE is needed from Android 12 so item fill-in extras can be merged. Request
			// code 0 and one action for every widget yield a single shared PendingIntent, and
			// FLAG_UPDATE_CURRENT overwrites its extras.
			PendingIntent toastPendingIntent = PendingIntent.getBroadcast(context, 0, toastIntent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);
			rv.setPendingIntentTemplate(R.id.stack_view, toastPendingIntent);

			appWidgetManager.updateAppWidget(appWidgetIds[i], rv);
		}
		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}
}

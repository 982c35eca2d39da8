/*
 * App widget provider for a single-service stream button. onUpdate reads each widget's stored
 * service key from the preferences written by StreamWidgetConfigurePlayer, shows the service's
 * picon or name, and wires the widget to a TOAST_ACTION broadcast that carries the key. onReceive
 * answers TOAST_ACTION by starting MainActivityPlayer with the key as ITEM_SVCREF and the action
 * STREAM_SERVICE. It answers CONFIGURATION_CHANGED by redrawing every instance of this provider.
 */
package de.zenrotec.dreamepg.widget.stream;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import app.database.DatabaseHelper;
import app.epg.AppController;
import app.main.Preferences;
import app.model.ServiceItem;

import de.zenrotec.dreamepg.MainActivityPlayer;
import de.zenrotec.dreamepg.player.R;

import java.util.Date;

/**
 * Implementation of App Widget functionality.
 */
public class StreamWidgetProviderPlayer extends AppWidgetProvider {

	@Override
	public final void onReceive(Context context, Intent intent) {
		try {
			// The base class dispatches standard widget broadcasts, such as the update broadcast,
			// to onUpdate before the custom actions are checked.
			super.onReceive(context, intent);

			if (intent.getAction().equals("de.zenrotec.dreamepg.TOAST_ACTION")) {
				// The reference comes from the extra set in onUpdate. For a widget saved as
				// "CURRENT", that literal string is passed on to the player.
				String src = intent.getStringExtra("de.zenrotec.dreamepg.widget.stream.ITEM_SVCREF");

				Intent intentNew = new Intent(context, MainActivityPlayer.class);

				intentNew.putExtra("de.zenrotec.dreamepg.widget.stream.ITEM_SVCREF", src);
				// FLAG_ACTIVITY_NEW_TASK is needed because the receiver's context is not an
				// Activity.
				intentNew.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				intentNew.putExtra("INTENTID", DatabaseHelper.getDateTimeParser().formatDateTime(new Date()));
				intentNew.setAction("de.zenrotec.dreamepg.widget.STREAM_SERVICE");
				context.startActivity(intentNew);
			} else if (intent.getAction().equals("de.zenrotec.dreamepg.widget.stream.CONFIGURATION_CHANGED")) {
				AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
				ComponentName thisAppWidget = new ComponentName(context.getPackageName(), StreamWidgetProviderPlayer.class.getName());
				// Refreshes every instance of this provider, not only the id in the broadcast.
				int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisAppWidget);

				onUpdate(context, appWidgetManager, appWidgetIds);
			}
		} catch (Exception e) {
			// Errors are logged and otherwise ignored
			Log.e("StreamWidgetProviderPlayer", "onReceive failed", e);
		}
	}

	@Override
	public final void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {

		for (int i = 0; i < appWidgetIds.length; i++) {
			int selItem = StreamWidgetConfigurePlayer.defaultWidgetId;

			String streamSvcRef = context.getSharedPreferences("de.zenrotec.dreamepg.widget.stream.StreamWidgetProviderPlayer", Context.MODE_PRIVATE).getString(
					"stream_svc" + appWidgetIds[i], null);
			if (streamSvcRef == null)
				streamSvcRef = null;
			// A widget with no saved key is skipped entirely: no views are pushed and no click
			// intent is set.
			if (streamSvcRef != null) {

				RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_stream_layout);

				// For "CURRENT" the inflated layout is kept without label or icon changes. Only
				// the click intents below are attached.
				if (!streamSvcRef.equals("CURRENT")) {
					// The name argument is null, so the lookup uses only the reference. svc may
					// come back null, in which case only the fixed stream label is set.
					ServiceItem svc = AppController.getInstance(context).findServiceByNameOrRef(null, streamSvcRef);

					Bitmap bitmap = AppController.getInstance(context).getPicon(streamSvcRef, false);
					// With picons enabled and a bitmap found, the picon is shown and buttonLogo is
					// hidden. Otherwise both images are hidden when the service is known, and
					// buttonLogo is shown as a placeholder when it is not.
					if (Preferences.init(context).getBoolean2("check_usepicons", true) && bitmap != null) {
						views.setBitmap(R.id.imageButtonStreamIcon, "setImageBitmap", bitmap);
						views.setTextViewText(R.id.streamLabel, context.getString(R.string.widget_stream_stream));
						if (svc != null) {
							views.setTextViewText(R.id.streamLabel2, svc.serviceName);
						}
						views.setViewVisibility(R.id.imageButtonStreamIcon, View.VISIBLE);
						views.setViewVisibility(R.id.buttonLogo, View.GONE);

					} else {

						views.setTextViewText(R.id.streamLabel, context.getString(R.string.widget_stream_stream));
						if (svc != null) {
							views.setTextViewText(R.id.streamLabel2, svc.serviceName);
							views.setViewVisibility(R.id.buttonLogo, View.GONE);
							views.setViewVisibility(R.id.imageButtonStreamIcon, View.GONE);
						} else {
							views.setViewVisibility(R.id.buttonLogo, View.VISIBLE);
							views.setViewVisibility(R.id.imageButtonStreamIcon, View.GONE);
						}
					}
				}

				// Broadcast back to this provider when the widget is tapped
				Intent intent = new Intent(context, StreamWidgetProviderPlayer.class);
				intent.setAction("de.zenrotec.dreamepg.TOAST_ACTION");
				intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetIds[i]);
				intent.putExtra("de.zenrotec.dreamepg.widget.stream.ITEM_SVCREF", streamSvcRef);
				// The action is the same for every widget, so the widget id as request code keeps
				// a separate PendingIntent per widget. FLAG_UPDATE_CURRENT swaps in the current
				// key on each redraw. On API S and later an explicit mutability flag is required.
				PendingIntent pendingIntent = PendingIntent.getBroadcast(context, appWidgetIds[i],
						intent, PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE : 0));

				// All three views get the same intent, so tapping the background, the picon or the
				// logo has the same effect.
				views.setOnClickPendingIntent(R.id.streamWidget, pendingIntent);
				views.setOnClickPendingIntent(R.id.imageButtonStreamIcon, pendingIntent);
				views.setOnClickPendingIntent(R.id.buttonLogo, pendingIntent);

				// Instruct the widget manager to update the widget
				appWidgetManager.updateAppWidget(appWidgetIds[i], views);

			}
		}

		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}

	@Override
	public final void onDeleted(Context context, int[] appWidgetIds) {
		super.onDeleted(context, appWidgetIds);
	}

	@Override
	public final void onDisabled(Context context) {
		super.onDisabled(context);
	}

	@Override
	public final void onEnabled(Context context) {
		super.onEnabled(context);
	}
}

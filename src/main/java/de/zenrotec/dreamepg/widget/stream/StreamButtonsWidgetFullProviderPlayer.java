/*
 * App widget provider that fills a grid of up to 15 picon buttons with the first services of a
 * configured bouquet and starts a stream when a button is tapped. onUpdate reads each widget's
 * bouquet and count from the preferences written by StreamButtonsWidgetConfigurePlayer, picks a
 * layout, and draws a picon or the rendered service name into each button. Each button gets a
 * broadcast PendingIntent whose action ends with the button index. onReceive turns that action
 * back into an index, reloads the bouquet's services and launches MainActivityPlayer with the
 * service reference at that index. A CONFIGURATION_CHANGED broadcast redraws every instance.
 */
package de.zenrotec.dreamepg.widget.stream;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import app.adapters.PiconAdapter;
import app.database.DatabaseHelper;
import app.epg.AppController;
import app.main.Preferences;
import app.model.ServiceItem;

import de.zenrotec.dreamepg.MainActivityPlayer;
import de.zenrotec.dreamepg.player.R;

import java.util.ArrayList;
import java.util.Date;

/**
 * Implementation of App Widget functionality.
 */
public class StreamButtonsWidgetFullProviderPlayer extends AppWidgetProvider {

	@Override
	public final void onReceive(Context context, Intent intent) {
		try {
			// The base class dispatches standard widget broadcasts, such as the update broadcast,
			// to onUpdate before the custom actions are checked.
			super.onReceive(context, intent);

			// Refreshes every instance of this provider, whichever widget id the configure
			// activity sent.
			if (intent.getAction().equals("de.zenrotec.dreamepg.widget.streambuttons.CONFIGURATION_CHANGED")) {
				AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
				ComponentName thisAppWidget = new ComponentName(context.getPackageName(), StreamButtonsWidgetFullProviderPlayer.class.getName());
				int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisAppWidget);

				onUpdate(context, appWidgetManager, appWidgetIds);
			}

			// -1 means the action is not a button tap. The chain maps "...TOAST_STREAM_FULL"
			// followed by 0 to 14 onto that index, matching the action built in onUpdate.
			int button = -1;

			if (intent.getAction().equals("de.zenrotec.dreamepg.TOAST_STREAM_FULL0")) {
				button = 0;
			} else if (intent.getAction().equals("de.zenrotec.dreamepg.TOAST_STREAM_FULL1")) {
				button = 1;
			} else if (intent.getAction().equals("de.zenrotec.dreamepg.TOAST_STREAM_FULL2")) {
				button = 2;
			} else if (intent.getAction().equals("de.zenrotec.dreamepg.TOAST_STREAM_FULL3")) {
				button = 3;
			} else if (intent.getAction().equals("de.zenrotec.dreamepg.TOAST_STREAM_FULL4")) {
				button = 4;
			} else if (intent.getAction().equals("de.zenrotec.dreamepg.TOAST_STREAM_FULL5")) {
				button = 5;
			} else if (intent.getAction().equals("de.zenrotec.dreamepg.TOAST_STREAM_FULL6")) {
				button = 6;
			} else if (intent.getAction().equals("de.zenrotec.dreamepg.TOAST_STREAM_FULL7")) {
				button = 7;
			} else if (intent.getAction().equals("de.zenrotec.dreamepg.TOAST_STREAM_FULL8")) {
				button = 8;
			} else if (intent.getAction().equals("de.zenrotec.dreamepg.TOAST_STREAM_FULL9")) {
				button = 9;
			} else if (intent.getAction().equals("de.zenrotec.dreamepg.TOAST_STREAM_FULL10")) {
				button = 10;
			} else if (intent.getAction().equals("de.zenrotec.dreamepg.TOAST_STREAM_FULL11")) {
				button = 11;
			} else if (intent.getAction().equals("de.zenrotec.dreamepg.TOAST_STREAM_FULL12")) {
				button = 12;
			} else if (intent.getAction().equals("de.zenrotec.dreamepg.TOAST_STREAM_FULL13")) {
				button = 13;
			} else if (intent.getAction().equals("de.zenrotec.dreamepg.TOAST_STREAM_FULL14")) {
				button = 14;
			}

			String src = null;
			if (button >= 0) {
				// The bouquet reference comes from the extra set in onUpdate, so a tap resolves
				// against the bouquet the widget was drawn with.
				src = intent.getStringExtra("de.zenrotec.dreamepg.streambuttons.BQ");
				AppController.log("Stream bq: " + src, false, false, false);
			} else {
				AppController.log("Stream unknown", false, false, false);
			}

			ArrayList<ServiceItem> list = AppController.getInstance(context).getBouquetServicesByRef(src);
			// The size check makes a tap past the end of the current list do nothing, e.g. button
			// 5 on a list of 4 services.
			if (button >= 0 && list != null && list.size() > button) {
				ServiceItem svc = list.get(button);
				AppController.log("SVC: " + svc.serviceName, false, false, false);

				Preferences.init(context);

				Intent intentNew = new Intent(context, MainActivityPlayer.class);

				intentNew.putExtra("de.zenrotec.dreamepg.widget.stream.ITEM_SVCREF", svc.getReference());
				// FLAG_ACTIVITY_NEW_TASK is needed because the receiver's context is not an
				// Activity.
				intentNew.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				// Stamps the launch intent with the current date and time, formatted by
				// DatabaseHelper's parser.
				intentNew.putExtra("INTENTID", DatabaseHelper.getDateTimeParser().formatDateTime(new Date()));
				intentNew.setAction("de.zenrotec.dreamepg.widget.STREAM_SERVICE");
				context.startActivity(intentNew);

			}
		} catch (Exception e) {
			// Errors are logged
			Log.e("StreamButtonsWidget", "onReceive failed", e);
		}
	}

	@Override
	public final void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {

		for (int i = 0; i < appWidgetIds.length; i++) {
			int selItem = StreamButtonsWidgetConfigurePlayer.defaultWidgetId;
			// A missing bouquet stays null and is still passed to getBouquetServicesByRef below.
			String bouquet = context.getSharedPreferences("de.zenrotec.dreamepg.widget.stream.StreamButtonsWidgetProvider", Context.MODE_PRIVATE).getString(
					"stream_btn_bq" + appWidgetIds[i], null);
			if (bouquet == null)
				bouquet = null;
			// Without a saved count the widget uses 3 buttons. A saved count is parsed with
			// Integer.valueOf, and a non-numeric string would throw NumberFormatException out of
			// onUpdate.
			int piconCount = 3;
			String countStr = context.getSharedPreferences("de.zenrotec.dreamepg.widget.stream.StreamButtonsWidgetProvider", Context.MODE_PRIVATE).getString(
					"stream_btn_count" + appWidgetIds[i], null);
			if (countStr != null)
				piconCount = Integer.valueOf(countStr);

			ArrayList<ServiceItem> list = AppController.getInstance(context).getBouquetServicesByRef(bouquet);
			// Same mapping as in the configure activity: 12, 9, 6 and 3 select layouts 4, 3, 2 and
			// 1, and any other count selects layout 5.
			int layout = R.layout.widget_zap_layout_5;
			if (piconCount == 12) {
				layout = R.layout.widget_zap_layout_4;
			} else if (piconCount == 9) {
				layout = R.layout.widget_zap_layout_3;
			} else if (piconCount == 6) {
				layout = R.layout.widget_zap_layout_2;
			} else if (piconCount == 3) {
				layout = R.layout.widget_zap_layout_1;
			}
			RemoteViews views = new RemoteViews(context.getPackageName(), layout);

			// When the service list is null, nothing is drawn or pushed for this widget id.
			if (list != null) {
				int i2 = 0;

				for (ServiceItem svc : list) {
					// Stops after piconCount buttons, even if the bouquet has more services.
					if (i2 >= piconCount)
						break;

					int id = getPiconButtonId(i2);

					// Broadcast back to this provider when the button is tapped
					Intent intent = new Intent(context, StreamButtonsWidgetFullProviderPlayer.class);
					// Example: the third button gets the action "...TOAST_STREAM_FULL2", which
					// onReceive maps back to index 2.
					intent.setAction("de.zenrotec.dreamepg.TOAST_STREAM_FULL" + i2);
					intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetIds[i]);
					intent.putExtra("de.zenrotec.dreamepg.streambuttons.BQ", bouquet);
					// The request code is the widget id and the action differs per button, so each
					// button gets its own PendingIntent. FLAG_UPDATE_CURRENT refreshes the bouquet
					// extra on each redraw. On API S and later an explicit mutability flag is
					// required.
					PendingIntent pendingIntent = PendingIntent.getBroadcast(context, appWidgetIds[i],
							intent, PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE : 0));

					views.setOnClickPendingIntent(id, pendingIntent);
					appWidgetManager.updateAppWidget(appWidgetIds[i], views);
					Bitmap bitmap = AppController.getInstance(context).getPicon(svc.getReference(), false);
					// Falls back to the service name rendered as white text in the bundled Open
					// Sans Semibold font when picons are switched off or getPicon returned no
					// bitmap.
					if (!Preferences.init(context)
							.getBoolean2("check_usepicons", true) || bitmap == null) {
						Typeface fontTypeface = Typeface.createFromAsset(context.getAssets(),
								"fonts/OpenSans-Semibold.ttf");
						views.setBitmap(id, "setImageBitmap",
								PiconAdapter.renderText(svc.serviceName, context.getResources().getColor(android.R.color.white), fontTypeface, 220, 138, 30));

					} else {
						views.setBitmap(id, "setImageBitmap", bitmap);
					}

					i2++;
				}

				// Hides every slot from the first unused index up to 14, whatever the layout.
				// Example: 4 services with a count of 9 hide buttons 4 to 14.
				for (int i3 = i2; i3 < 15; i3++) {
					views.setViewVisibility(StreamButtonsWidgetFullProviderPlayer.getPiconButtonId(i3), View.GONE);
				}

				// Instruct the widget manager to update the widget
				AppWidgetManager.getInstance(context).updateAppWidget(appWidgetIds[i], views);

			}
		}

		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}

	/**
	 * Maps a 0-based index to its picon button id, e.g. 0 to imageButtonPicon1 and 14 to
	 * imageButtonPicon15. Any other index returns 0.
	 */
	public static int getPiconButtonId(int idx) {
		if (idx == 0) {
			return R.id.imageButtonPicon1;
		} else if (idx == 1) {
			return R.id.imageButtonPicon2;
		} else if (idx == 2) {
			return R.id.imageButtonPicon3;
		} else if (idx == 3) {
			return R.id.imageButtonPicon4;
		} else if (idx == 4) {
			return R.id.imageButtonPicon5;
		} else if (idx == 5) {
			return R.id.imageButtonPicon6;
		} else if (idx == 6) {
			return R.id.imageButtonPicon7;
		} else if (idx == 7) {
			return R.id.imageButtonPicon8;
		} else if (idx == 8) {
			return R.id.imageButtonPicon9;
		} else if (idx == 9) {
			return R.id.imageButtonPicon10;
		} else if (idx == 10) {
			return R.id.imageButtonPicon11;
		} else if (idx == 11) {
			return R.id.imageButtonPicon12;
		} else if (idx == 12) {
			return R.id.imageButtonPicon13;
		} else if (idx == 13) {
			return R.id.imageButtonPicon14;
		} else if (idx == 14) {
			return R.id.imageButtonPicon15;
		} else {
			return 0;
		}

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

/*
 * Supplies the rows of the prime time widget's collection view from the EPG database. onCreate and
 * onDataSetChanged fill the events list through loadEvents. loadEvents reads the widget's stored
 * bouquet, queries the prime time overview for it and turns each usable cursor row into an
 * EventItem, with eventCount recording how many were added. getCount and getViewAt then read that
 * list: a zero count yields one placeholder row, and each real row gets its text, an optional
 * picon or service-name button, and a fill-in intent carrying the service reference and start
 * time.
 */
package app.widget;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import de.zenrotec.dreamepg.player.R;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

import app.database.DatabaseHelper;
import app.epg.AppController;
import app.main.Preferences;
import app.util.DateParser;

public final class EventViewsFactory implements RemoteViewsService.RemoteViewsFactory {

    /**
     * Raw list of EventItem objects in cursor order, so getViewAt casts each element. It is
     * cleared before each reload because loadEvents only appends.
     */
    public final ArrayList events = new ArrayList();
    public final Context context;
    /**
     * Taken from the launching intent's "appWidgetId" extra, defaulting to 0; it selects which
     * widget's stored settings PrimeSettings.getSetting returns.
     */
    public int appWidgetId;
    /**
     * Number of items the last loadEvents added; getCount reports a single row when this is 0.
     */
    public int eventCount = 0;
    /**
     * Set by getCount when there is nothing to show, which makes getViewAt draw the placeholder.
     * Only onDataSetChanged resets it.
     */
    public boolean showEmpty = false;
    /**
     * Global picon preference read in onCreate. A picon bitmap is shown only when both this and
     * the widget's own "picon" setting are true.
     */
    public boolean usePicons;

    public EventViewsFactory(Context context, Intent intent) {
        this.context = context;
        appWidgetId = intent.getIntExtra("appWidgetId", 0);
    }

    /**
     * Uses the parse format of the database's date-time parser. Null or empty input gives null
     * instead of an exception, so callers test the result for null.
     */
    public static Date parseDate(String paramString) throws ParseException {
        if ((paramString != null) && (paramString.length() > 0)) return DateParser.parse(paramString, DatabaseHelper.getDateTimeParser().settings.parseFormat);
        return null;
    }

    public void loadEvents() {
        final Date primeCal = AppController.getInstance(context).getPrimeTimeCalendar().getTime();
        final String bouquetRef = (String) PrimeSettings.getSetting(context, appWidgetId, "bq");
        final boolean usePicons = (Boolean) PrimeSettings.getSetting(context, appWidgetId, "picon");
        String serviceName = "";
        String serviceref = "";
        String desc = "";
        String dateInfo = "";
        String eventname = "";
        String starttime = "";
        Date starttimeDate, endtimeDate;
        int c = 0;

        // Without a stored bouquet nothing is queried and eventCount keeps its previous value.
        if (bouquetRef != null && bouquetRef.length() > 0) {
            // Now find the bouquet
            Cursor cursor = AppController.getInstance(context).database.queryEpgOverview(primeCal, AppController.getInstance(context).findBouquetById(bouquetRef), false);
            if (cursor != null) {
                // Get column indexes
                int c1 = cursor.getColumnIndex("title");
                int c2 = cursor.getColumnIndex("description");
                int c3 = cursor.getColumnIndex("description_extended");
                int c4 = cursor.getColumnIndex("serviceref");
                int c5 = cursor.getColumnIndex("start");
                int c6 = cursor.getColumnIndex("end");
                int c7 = cursor.getColumnIndex("duration");
                int c8 = cursor.getColumnIndex("servicename");
                int c9 = cursor.getColumnIndex("_id");

                // Iterate over the cursor, and build a new list of events.
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    eventname = cursor.getString(c1);
                    desc = cursor.getString(c2);
                    String descExt = cursor.getString(c3);
                    // Merges the short and extended descriptions into the single text stored in
                    // the item.
                    desc = AppController.combineTextLimited(desc, descExt, 0);
                    serviceref = cursor.getString(c4);
                    serviceName = cursor.getString(c8);
                    cursor.getInt(c9);

                    try {
                        // Read starttime
                        String starttimeTmp = cursor.getString(c5);
                        starttimeDate = parseDate(starttimeTmp);
                        // Read endtime
                        String endtimeTmp = cursor.getString(c6);
                        endtimeDate = parseDate(endtimeTmp);
                        // The date line is "start - end", the o'clock suffix, then the duration
                        // column and the minutes abbreviation in parentheses. If either time is
                        // missing the line is empty.
                        if (starttimeDate != null && endtimeDate != null) {
                            String prefix = context.getString(R.string.oclock);
                            String minutes = context.getString(R.string.minutes_short);
                            String duration = cursor.getString(c7);
                            dateInfo = DatabaseHelper.getTimeFormat().format(starttimeDate) + " - " + DatabaseHelper.getTimeFormat().format(endtimeDate) + " " + prefix + " (" + duration + " " + minutes + ")";
                        } else
                            dateInfo = "";

                        // Without picons no logo or name button will be shown, so the service name
                        // is put in front of the date line instead.
                        if (!usePicons)
                            dateInfo = serviceName + " " + dateInfo;

                        // A title of five asterisks marks a service without EPG data. Its title is
                        // replaced by the placeholder text and the row is never added below.
                        boolean noDataFound = "*****".equals(eventname);
                        if (noDataFound) {
                            eventname = this.context.getResources().getText(R.string.no_epg_data_dummy).toString();
                            desc = "";
                        }

                        // Rows whose service reference starts with either prefix are skipped, as
                        // are placeholder rows, empty titles and rows without a parsed start, so c
                        // counts only added items.
                        if (serviceref != null && !serviceref.startsWith("1:64:") && !serviceref.startsWith("1:832:")) {
                            if (!noDataFound && eventname != null && eventname.length() > 0 && starttimeDate != null) {
                                // The start time in plain date-time form travels in the click
                                // intent so the tapped event can be located again.
                                starttime = DatabaseHelper.getPlainDateTimeFormat().format(starttimeDate);
                                events.add(new EventItem(eventname, desc, serviceref, dateInfo, serviceName, starttime));
                                c++;
                            }
                        }
                    } catch (ParseException e2) {
                    }

                    cursor.moveToNext();
                }
                cursor.close();
            } else
                c = 0;
            eventCount = c;
        }
    }

    @Override
    public int getCount() {
        // Returns 1 for an empty list so that a placeholder row is shown; showEmpty stays set
        // until the next onDataSetChanged.
        if (eventCount == 0) {
            showEmpty = true;
            return 1;
        } else
            return eventCount;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, which hasStableIds reports as stable.
        return position;
    }

    @Override
    public RemoteViews getLoadingView() {
        // Returning null lets the host use its default loading view.
        return null;
    }

    @Override
    public RemoteViews getViewAt(int position) {
        // Construct the RemoteViews object.
        RemoteViews rv = new RemoteViews(context.getPackageName(), AppController.getInstance(context).isDarkTheme() ? R.layout.widget_prime_item_dark : R.layout.widget_prime_item);

        // The placeholder is also drawn when the position lies past the list, e.g. position 3 with
        // 3 events, since 3 - 1 < 3.
        if (showEmpty || events.size() - 1 < position) {
            rv.setTextViewText(R.id.eventNameLabel, this.context.getResources().getString(R.string.no_epg_data_dummy));
            rv.setViewVisibility(R.id.imageButtonLogo, View.GONE);
            rv.setViewVisibility(R.id.textViewDescription, View.GONE);
            rv.setViewVisibility(R.id.eventDate, View.GONE);
            rv.setViewVisibility(R.id.buttonLogo, View.GONE);
        } else {
            rv.setTextViewText(R.id.eventNameLabel, ((EventItem) this.events.get(position)).title);
            rv.setTextViewText(R.id.textViewDescription, ((EventItem) this.events.get(position)).description);
            rv.setTextViewText(R.id.eventDate, ((EventItem) this.events.get(position)).dateInfo);

            boolean usePicons = (Boolean) PrimeSettings.getSetting(context, appWidgetId, "picon");
            // The per-widget setting decides whether any logo area shows; the global flag then
            // chooses between the picon bitmap and the service-name button.
            if (!usePicons) {
                rv.setViewVisibility(R.id.imageButtonLogo, View.GONE);
                rv.setViewVisibility(R.id.buttonLogo, View.GONE);
            } else if (this.usePicons && AppController.getInstance(context).hasPicon(((EventItem) this.events.get(position)).serviceRef)) {
                rv.setBitmap(R.id.imageButtonLogo, "setImageBitmap", AppController.getInstance(context).getPicon(((EventItem) this.events.get(position)).serviceRef, false));
                rv.setViewVisibility(R.id.imageButtonLogo, View.VISIBLE);
                rv.setViewVisibility(R.id.buttonLogo, View.GONE);
            } else {
                rv.setViewVisibility(R.id.imageButtonLogo, View.GONE);
                rv.setViewVisibility(R.id.buttonLogo, View.VISIBLE);
                rv.setTextViewText(R.id.buttonLogo, ((EventItem) this.events.get(position)).serviceName);
            }

            // Next, we set a fill intent, which will be used to fill in the pending intent template
            // which is set on the collection view in PrimeWidgetProvider.
            Bundle extras = new Bundle();
            // These extras are merged into the provider's pending intent template when one of the
            // four views below is tapped.
            extras.putInt("de.zenrotec.dreamepg.widget.EXTRA_ITEM", position);
            extras.putString("de.zenrotec.dreamepg.widget.EVENT_SERVICEREF", ((EventItem) this.events.get(position)).serviceRef);
            extras.putString("de.zenrotec.dreamepg.widget.EVENT_START", ((EventItem) this.events.get(position)).startTime);

            Intent fillInIntent = new Intent();
            fillInIntent.putExtras(extras);
            // Make it possible to distinguish the individual on-click
            // action of a given item
            rv.setOnClickFillInIntent(R.id.eventNameLabel, fillInIntent);
            rv.setOnClickFillInIntent(R.id.imageButtonLogo, fillInIntent);
            rv.setOnClickFillInIntent(R.id.eventDate, fillInIntent);
            rv.setOnClickFillInIntent(R.id.textViewDescription, fillInIntent);
        }

        return rv;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public void onCreate() {
        AppController.getInstance(context);
        // Read once per factory, so a later change to the global picon option takes effect only
        // when a new factory is created.
        this.usePicons = Preferences.init(context).getBoolean2("check_usepicons", true);
        this.loadEvents();
    }

    @Override
    public void onDataSetChanged() {
        // The list is emptied first because loadEvents appends to it.
        events.clear();
        // Re-evaluated by getCount after reloading
        showEmpty = false;
        loadEvents();
    }

    @Override
    public void onDestroy() {
        // Drops the loaded items when the host unbinds the factory.
        events.clear();
    }
}

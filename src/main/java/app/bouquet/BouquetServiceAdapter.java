/*
 * Lists the services of one provider from the local provider_services table, with checkboxes in
 * edit mode. The constructor starts a ServiceRefreshTask on the AppController thread pool, and
 * setFilter starts another one. With no filter, the task fetches the provider's services from
 * DreamEpgConnection and rewrites that provider's rows for the current profile in one transaction.
 * Every task then queries a cursor, which onPostExecute installs before announcing
 * PROVIDER_SERVICES_AVAILABLE. Checked rows live in the static checkedRefs map that
 * MarkCheckListener and RowClickListener also update.
 */
package app.bouquet;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import app.datepicker.DreamFragment;
import app.database.DatabaseHelper;
import app.epg.AppController;
import app.epg.DreamEpgConnection;
import app.epg.list.EventCursorAdapter;
import app.epg.list.PageState;
import app.main.MainActivity;
import app.main.Preferences;
import app.model.EpgEvent;
import app.model.ServiceItem;
import app.model.ViewHolder;

import de.zenrotec.dreamepg.player.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class BouquetServiceAdapter extends EventCursorAdapter {
    /**
     * Shared by all adapter instances and the click listeners; a key is a service reference, its
     * presence means checked, and the value is always TRUE.
     */
    public static final HashMap<String, Boolean> checkedRefs = new HashMap<String, Boolean>();
    public final boolean radio;
    public final ServiceItem provider;
    public final Context appContext;
    /**
     * An empty filter means unfiltered, and it is also the condition for fetching services again
     * from the receiver.
     */
    public String filter = "";
    public final boolean editMode;

    public BouquetServiceAdapter(MainActivity mainActivity, int pointerMotionRowLayout, MainActivity hostActivity, DreamFragment tabHostedFragment, ListView listView, ServiceItem serviceItem, boolean radio, boolean editMode, PageState pageState) {
        super(mainActivity, pointerMotionRowLayout, new String[0], new int[0], hostActivity, tabHostedFragment, listView, pageState, 0);
        this.provider = serviceItem;
        this.appContext = mainActivity;
        this.radio = radio;
        this.editMode = editMode;
        // The first load starts during construction with the empty filter.
        new ServiceRefreshTask(this, mainActivity, serviceItem, radio, this.filter).executeOnExecutor(AppController.getInstance(this.context).getThreadPool(), new Void[0]);
    }

    public static final class ServiceRefreshTask extends AsyncTask<Void, Void, Void> {
        public final boolean radio;
        public final ServiceItem provider;
        public final BouquetServiceAdapter adapter;
        public final Context context;
        public final String filter;
        /**
         * Filled in the background and handed to the adapter in onPostExecute.
         */
        public Cursor result;

        public ServiceRefreshTask(BouquetServiceAdapter bouquetServiceAdapter, Context context, ServiceItem serviceItem, boolean radio, String filter) {
            this.context = context;
            this.adapter = bouquetServiceAdapter;
            this.provider = serviceItem;
            this.radio = radio;
            this.filter = filter;
        }

        @Override
        public final Void doInBackground(Void... params) {
            // Only reload the provider's services from the receiver when no filter is active
            if (this.provider != null && this.filter.length() == 0) {
                DatabaseHelper databaseHelper = AppController.getInstance(this.context).database;
                List<ServiceItem> fetchServices = DreamEpgConnection.getInstance().fetchServices(this.provider.getReference());
                // providerId must be a numeric string; parseInt throws in the background
                // otherwise.
                int parseInt = Integer.parseInt(this.provider.providerId);
                int otherProfileId = Preferences.init(this.context).getOtherProfileId();
                int radioFlag = 0;
                if (this.radio) {
                    radioFlag = 1;
                }
                // A null or empty fetch leaves the stored rows untouched instead of deleting them.
                if (fetchServices != null && fetchServices.size() > 0) {
                    // The delete and the inserts run in one transaction, so they are committed
                    // together.
                    databaseHelper.database.beginTransactionNonExclusive();
                    StringBuilder stringBuilder = new StringBuilder();
                    // A profile id of 0 selects rows whose pid is NULL; profile 3 and provider 7
                    // give "pid = 3 AND prov_id = 7".
                    stringBuilder.append(otherProfileId != 0 ? ("pid = " + otherProfileId) : "pid IS NULL");
                    stringBuilder.append(" AND prov_id = ");
                    stringBuilder.append(parseInt);
                    databaseHelper.database.delete("provider_services", stringBuilder.toString(), null);
                    ArrayList<ContentValues> arrayList = new ArrayList<ContentValues>();
                    for (ServiceItem serviceItem : fetchServices) {
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("title", serviceItem.serviceName);
                        contentValues.put("ref", serviceItem.getReference());
                        // Every row gets the same radio flag, taken from the adapter, as 1 or 0.
                        contentValues.put("radio", Integer.valueOf(radioFlag));
                        // pid is left out for profile 0 so the column stays NULL, matching the
                        // delete clause above.
                        if (otherProfileId != 0) {
                            contentValues.put("pid", Integer.valueOf(otherProfileId));
                        }
                        contentValues.put("prov_id", Integer.valueOf(parseInt));
                        arrayList.add(contentValues);
                    }
                    for (ContentValues contentValues : arrayList) {
                        databaseHelper.database.insert("provider_services", null, contentValues);
                    }
                    databaseHelper.database.setTransactionSuccessful();
                    databaseHelper.database.endTransaction();
                }
            }
            // The local query runs in every case, so filtered searches read only rows stored
            // earlier.
            this.result = this.adapter.queryCursor();
            return null;
        }

        @Override
        public final void onPostExecute(Void aVoid) {
            BouquetServiceAdapter bouquetServiceAdapter = this.adapter;
            Cursor cursor = this.result;
            String str = this.filter;
            if (cursor != null) {
                try {
                    // A failure while swapping the cursor is ignored and the old cursor stays in
                    // place.
                    bouquetServiceAdapter.changeCursor(cursor);
                }
                catch (Exception e) {
                }
            }
            bouquetServiceAdapter.notifyDataSetChanged();
            // The filter changed while this task was running, so query again with the current one
            if (!bouquetServiceAdapter.filter.equals(str)) {
                new ServiceRefreshTask(bouquetServiceAdapter, bouquetServiceAdapter.appContext, bouquetServiceAdapter.provider, bouquetServiceAdapter.radio, bouquetServiceAdapter.filter).executeOnExecutor(AppController.getInstance(bouquetServiceAdapter.context).getThreadPool(), new Void[0]);
            }
            // Announced after every finished task, whether or not a cursor was produced.
            AppController.getInstance(bouquetServiceAdapter.appContext).saveLocations(null, "PROVIDER_SERVICES_AVAILABLE");
        }

        @Override
        public final void onPreExecute() {
        }
    }

    @Override
    public final void bindView(View view, Context context, Cursor cursor) {
        super.bindView(view, context, cursor);
        ListItemViewsB viewHolder = (ListItemViewsB) getViewHolder(cursor, view);
        final ServiceItem serviceItem = (ServiceItem) readItem(cursor, viewHolder);
        updateItemBackground(view, serviceItem);
        // In edit mode the checkbox state comes from checkedRefs, and both the box and the whole
        // row toggle that entry.
        if (this.editMode) {
            viewHolder.selectBox.setVisibility(this.editMode ? View.VISIBLE : View.GONE);
            viewHolder.selectBox.setChecked(checkedRefs.containsKey(serviceItem.getReference()));
            viewHolder.selectBox.setOnClickListener(new MarkCheckListener(serviceItem));
            view.setOnClickListener(new RowClickListener(viewHolder, serviceItem));
        } else {
            // Outside edit mode a row click only publishes the row's service as SERVICE_CLICKED.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    AppController.getInstance(BouquetServiceAdapter.this.activity).saveLocations(serviceItem, "SERVICE_CLICKED");
                }
            });
        }
        // bouquetPosition holds the title column index set in createHolder; a null title is shown
        // as an empty string.
        String string = cursor.getString(viewHolder.bouquetPosition);
        if (string == null) {
            string = "";
        }
        viewHolder.titleText.setText(string);
    }

    @Override
    public final Cursor queryCursor() {
        // The query uses the radio flag, the current profile id, the filter and the provider.
        return AppController.getInstance(this.appContext).database.queryProviderServices(true, this.radio, Preferences.init(this.appContext).getOtherProfileId(), this.filter, this.provider);
    }

    @Override
    public final EpgEvent readItem(Cursor cursor, ViewHolder viewHolder) {
        ServiceItem serviceItem = new ServiceItem();
        // Without a holder the columns are looked up by name on each call; with one, the cached
        // indexes are used.
        if (viewHolder == null) {
            serviceItem.setServiceName(cursor.getString(cursor.getColumnIndex("title")));
            serviceItem.setReference(cursor.getString(cursor.getColumnIndex("ref")));
        } else {
            ListItemViewsB viewHolderB = (ListItemViewsB) viewHolder;
            serviceItem.setServiceName(cursor.getString(viewHolderB.bouquetPosition));
            serviceItem.setReference(cursor.getString(viewHolderB.width));
        }
        return serviceItem;
    }

    @Override
    public final ViewHolder createHolder(Cursor cursor, View view) {
        ListItemViewsB viewHolder = new ListItemViewsB();
        // The view may be null, in which case only the column indexes are filled.
        if (view != null) {
            viewHolder.titleText = (TextView) view.findViewById(R.id.text1);
            viewHolder.selectBox = (CheckBox) view.findViewById(R.id.checkBoxCheck);
        }
        // getColumnIndexOrThrow throws if the cursor lacks the title or ref column.
        viewHolder.bouquetPosition = cursor.getColumnIndexOrThrow("title");
        viewHolder.width = cursor.getColumnIndexOrThrow("ref");
        return viewHolder;
    }

    @Override
    public final void setFilter(String str) {
        // The field is updated first so that a task already running sees the new filter in
        // onPostExecute and queries again.
        this.filter = str;
        new ServiceRefreshTask(this, this.appContext, this.provider, this.radio, str).executeOnExecutor(AppController.getInstance(this.context).getThreadPool(), new Void[0]);
    }

    @Override
    public final void clearSelection() {

    }

    @Override
    public final int getCount() {
        return super.getCount();
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        return super.getView(position, convertView, parent);
    }
}

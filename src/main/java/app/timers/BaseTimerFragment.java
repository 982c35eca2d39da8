/*
 * Base for timer editing screens that shows a service picker dialog and hands the chosen
 * ServiceItem to the subclass through onServiceSelected. The picker's neutral button opens a
 * bouquet list, and its BouquetClickListener calls showServicePicker again with the tapped
 * bouquet, so the user can move between bouquets until a service is picked. selectedIndex is
 * shared state that dialog listeners in subclasses write and read.
 */
package app.timers;

import android.content.DialogInterface;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.adapters.ServiceListAdapter;
import app.adapters.ServiceListAdapter2;
import app.epg.AppController;
import app.datepicker.DreamFragment;
import app.main.MainActivity;
import app.model.LocationList;
import app.model.ServiceItem;
import app.model.ServiceList;

import de.zenrotec.dreamepg.player.R;

public abstract class BaseTimerFragment extends DreamFragment {
    /**
     * Row index of a single-choice dialog: ProfileIndexListener writes it on each tap and
     * ProfileChoiceListener reads it when OK is pressed.
     */
    public int selectedIndex;

    public abstract void setLabel(final String label);

    public final void showServicePicker(final ServiceList serviceList) {
        final MainActivity activity = DreamFragment.mainActivity;
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity, AppController.getInstance(activity).getDialogTheme2());
        builder.setTitle(R.string.service2);
        final ServiceListAdapter2 adapter = new ServiceListAdapter2(DreamFragment.mainActivity, serviceList);
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialogInterface, final int n) {
                final ServiceItem serviceItem = (ServiceItem) adapter.getItem(n);
                // If onServiceSelected throws, dismiss is skipped, the error is swallowed and the
                // picker stays open.
                try {
                    BaseTimerFragment.this.onServiceSelected(serviceItem);
                    dialogInterface.dismiss();
                }
                catch (Exception ex) {}
            }
        });
        // Pressing this button closes the service picker, as AlertDialog buttons do by default,
        // before the bouquet list opens.
        builder.setNeutralButton(R.string.change_bouquet, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialogInterface, final int n) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(DreamFragment.mainActivity, AppController.getInstance(DreamFragment.mainActivity).getDialogTheme2());
                builder.setTitle(R.string.bouquets);
                final ServiceListAdapter adapter = new ServiceListAdapter(DreamFragment.mainActivity);
                // The listener calls back into showServicePicker with the bouquet the user taps,
                // which builds a fresh service picker.
                builder.setAdapter(adapter, new BouquetClickListener(BaseTimerFragment.this, adapter));
                builder.setPositiveButton(R.string.cancel, null);
                final AlertDialog alertDialog = builder.create();
                try {
                    alertDialog.show();
                }
                catch (Exception ex) {}
            }
        });
        builder.setPositiveButton(R.string.cancel, null);
        final AlertDialog alertDialog = builder.create();
        try {
            alertDialog.show();
        }
        catch (Exception ex) {}
    }

    public abstract void onServiceSelected(final ServiceItem serviceItem);

    /**
     * The lookup goes through getContentView, so it only finds views once the subclass has created
     * its layout.
     */
    public TextView findTextView(int id) {
        return (TextView) getContentView().findViewById(id);
    }

    // Makes the location relative to the base location and drops a trailing slash
    public static String toRelativeLocation(String location) {
        // Both the location and the movie directory are normalized the same way before stripping,
        // so the comparison sees matching forms; a null location skips this and is returned as
        // null.
        if (location != null) {
            location = LocationList.stripBasePath(LocationList.normalizePath(location, true), LocationList.normalizePath(AppController.getInstance(DreamFragment.mainActivity).getMovieDir(true), true), null);
        }
        // At most one trailing slash is removed.
        if (location != null && location.endsWith("/")) {
            location = location.substring(0, location.length() - 1);
        }
        return location;
    }
}

/*
 * Runs the VPS check for timers. It queues a VpsRequest, waits for a VPS_CHECK property change
 * from AppController, and then reveals the service selection or shows an error text. The service
 * field lists the current VPS services by name where a matching reference exists, and opens a
 * ServicePickerDialog in place of a keyboard. saveVpsServices stores references comma-joined in
 * VPS_SERVICES. OK stores vpsEnabled as check_timer_vps and, when vpsSetup is set, mirrors it on
 * that view's VPS switch.
 */
package app.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import de.zenrotec.dreamepg.player.R;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import app.datepicker.DreamFragment;
import app.datepicker.ServicePickerDialog;
import app.epg.AppController;
import app.main.Preferences;
import app.model.ServiceItem;
import app.task.TaskManager;
import app.task.VpsRequest;
import app.timers.NavigationRequest;

public final class VpsDialog extends BaseDialogFragment implements PropertyChangeListener {
    /**
     * Optional; when set, OK also updates the switchVPS found in its rootView.
     */
    public NavigationRequest vpsSetup;

    /**
     * Set by the latest VPS_CHECK event and false until one arrives, so pressing OK before a
     * positive result stores false.
     */
    public boolean vpsEnabled;
    public View dialogView;

    public VpsDialog() {
        this.vpsEnabled = false;
        // Registered at construction, so events can arrive before onCreateDialog; propertyChange
        // skips them while dialogView is null.
        AppController.getInstance(getSafeActivity()).addListener(this);
    }

    /**
     * serviceNames and serviceRefs are taken in matching order: the references go to the
     * preference and the names to the edit field.
     */
    public final void saveVpsServices(ArrayList serviceNames, List serviceRefs) {
        StringBuilder joined = new StringBuilder();
        int index = 0;
        while (index < serviceRefs.size()) {
            // The length check skips the separator while nothing has been written yet, so leading
            // empty references add no comma. Example: references "a,b" and "c" become a#31#b,c.
            if (index > 0 && joined.toString().length() > 0) {
                joined.append(",");
            }

            // Commas inside a reference are escaped so the list stays comma separated
            joined.append(((String) serviceRefs.get(index)).replace(",", "#31#"));
            ++index;
        }

        Preferences.init(getSafeActivity()).setString("VPS_SERVICES", joined.toString());
        ((EditText) dialogView.findViewById(R.id.editTextServices)).setText(AppController.joinWithSlash((ArrayList) serviceNames));
    }

    /**
     * Opens the picker only when references are given; the picker gets new list copies, and any
     * failure while showing it is ignored.
     */
    public final void showServicePicker(List serviceNamesList, List serviceRefsList, ArrayList vpsServicesList) {
        if (serviceRefsList != null) {
            try {
                ServicePickerDialog picker = new ServicePickerDialog();
                picker.callback = this;
                picker.mode = 1;
                picker.serviceNames = new ArrayList<>(serviceNamesList);
                picker.serviceReferences = new ArrayList<>(serviceRefsList);
                picker.setVpsServices(new ArrayList<>(vpsServicesList));
                picker.allowNone = false;
                picker.allowAdd = false;
                picker.preselect = true;
                // The edit field's id, as a string, serves as the fragment tag.
                picker.show(getFragmentManager(), Integer.valueOf(R.id.editTextServices).toString());
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        dialogView = LayoutInflater.from(getSafeActivity()).inflate(R.layout.fragment_dialog_vps, null);
        TaskManager.getInstance(getSafeActivity()).addTask(new VpsRequest());
        final EditText serviceEdit = (EditText) dialogView.findViewById(R.id.editTextServices);
        ArrayList services = AppController.getInstance(getSafeActivity()).collectAllEntries();
        final ArrayList serviceNames = new ArrayList();
        final ArrayList serviceRefs = new ArrayList();

        // Builds parallel lists whose indexes match, which both the name lookup below and the
        // picker rely on.
        for (Object serviceObject : services) {
            ServiceItem serviceItem = (ServiceItem) serviceObject;
            serviceNames.add(serviceItem.serviceName);
            serviceRefs.add(serviceItem.getReference());
        }

        // Focus catches the first tap; the click listener covers later taps while the field
        // already has focus.
        serviceEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public final void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    serviceEdit.getText().toString();
                    VpsDialog.this.showServicePicker(serviceNames, serviceRefs, AppController.getInstance(getSafeActivity()).getVpsServices());
                }
            }
        });
        serviceEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                if (view.hasFocus()) {
                    serviceEdit.getText().toString();
                    VpsDialog.this.showServicePicker(serviceNames, serviceRefs, AppController.getInstance(getSafeActivity()).getVpsServices());
                }
            }
        });
        // Keeps the soft keyboard closed, since the picker supplies the value.
        serviceEdit.setOnTouchListener(new KeyboardSuppressListener(serviceEdit));
        ArrayList vpsServices = AppController.getInstance(getSafeActivity()).getVpsServices();
        ArrayList displayNames = new ArrayList();

        // Show the service name instead of the reference where one is known
        for (Object vpsServiceObject : vpsServices) {
            String entry = (String) vpsServiceObject;
            // References with no known service are shown as stored.
            if (serviceRefs.contains(entry)) {
                entry = (String) serviceNames.get(serviceRefs.indexOf(entry));
            }

            displayNames.add(entry);
        }

        serviceEdit.setText(AppController.joinWithSlash(displayNames));
        AlertDialog dialog = new AlertDialog.Builder(getSafeActivity(), AppController.getInstance(getSafeActivity()).getDialogTheme2()).setTitle(R.string.vps_check).setView(dialogView).setCancelable(true).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialogInterface, int which) {
                NavigationRequest setup = VpsDialog.this.vpsSetup;
                // With a setup view, the preference is written through DreamFragment.mainActivity
                // and its switch is synced; otherwise only the preference is written.
                if (setup != null) {
                    boolean enabled = VpsDialog.this.vpsEnabled;
                    Preferences.init(DreamFragment.mainActivity).setBoolean("check_timer_vps", enabled);
                    ((Switch) setup.rootView.findViewById(R.id.switchVPS)).setChecked(enabled);
                } else {
                    Preferences.init(getSafeActivity()).setBoolean("check_timer_vps", VpsDialog.this.vpsEnabled);
                }

            }
        }).create();
        return dialog;
    }

    @Override
    public final void propertyChange(final PropertyChangeEvent event) {
        if ("VPS_CHECK".equals(event.getPropertyName())) {
            // Views are only touched inside runOnUiThread, whichever thread delivered the event.
            getSafeActivity().runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    // Null until onCreateDialog has inflated the view.
                    if (dialogView != null) {
                        TextView descView = (TextView) dialogView.findViewById(R.id.textViewDesc);
                        TableRow waitRow = (TableRow) dialogView.findViewById(R.id.tableRowWait);
                        TableRow progressRow = (TableRow) dialogView.findViewById(R.id.tableRowProgessbar);
                        TableRow servicesRow = (TableRow) dialogView.findViewById(R.id.tableRowServices);
                        TableRow servicesEditRow = (TableRow) dialogView.findViewById(R.id.tableRowServicesEdit);
                        // True reveals the service rows; false shows the error text and leaves the
                        // rows as they were.
                        if ((Boolean) event.getNewValue()) {
                            descView.setText(R.string.vps_setup_desc);
                            VpsDialog.this.vpsEnabled = true;
                            servicesRow.setVisibility(View.VISIBLE);
                            servicesEditRow.setVisibility(View.VISIBLE);
                        } else {
                            descView.setText(R.string.vps_setup_error);
                            VpsDialog.this.vpsEnabled = false;
                        }

                        // Either outcome ends the waiting state by hiding the wait and progress
                        // rows.
                        waitRow.setVisibility(View.GONE);
                        progressRow.setVisibility(View.GONE);
                    }

                }
            });
        }
    }
}

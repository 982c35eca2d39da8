/*
 * Dialog fragment where the user types a receiver address and a device name. On OK it stores the
 * address and puts a new host entry at the front of the shared static device list. The name is
 * made unique by appending a counter, the list adapter is rebuilt, and the wizard advances when it
 * runs in the material wizard activity. OK does nothing unless the deviceList field was set before
 * the click.
 */
package app.wizard2;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import app.adapters.DeviceListAdapter;
import app.dialog.BaseDialogFragment;
import app.main.Preferences;
import app.model.HostInfo;
import app.wizard.WizardFragment;
import de.zenrotec.dreamepg.WizardActivityMaterial;
import de.zenrotec.dreamepg.player.R;

/**
 * Dialog for manual setup - lets the user type the IP and a device name directly.
 */
public final class ManualSetupDialog extends BaseDialogFragment {

    /**
     * Only tested for null; the device entries themselves live in static fields of
     * DeviceListHolder.
     */
    public DeviceListHolder deviceList;

    public ManualSetupDialog() {
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {

        View view = LayoutInflater.from(getSafeActivity()).inflate(R.layout.fragment_manualsetup, null);
        final EditText edittextIP = (EditText) view.findViewById(R.id.editTextIP);
        final EditText edittextDeviceName = (EditText) view.findViewById(R.id.editTextDeviceName);

        // Prefilled default name, which the user may edit before confirming.
        edittextDeviceName.setText("Android/Fire TV");

        AlertDialog.Builder builder = new AlertDialog.Builder(getSafeActivity());
        builder.setTitle(R.string.enterip);
        builder.setView(view);
        builder.setCancelable(true);

        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                String ip = edittextIP.getText().toString();
                String name = edittextDeviceName.getText().toString();

                if(ManualSetupDialog.this.deviceList != null) {
                    int c = 2;

                    // The typed address is saved as DEVICES before any other step, even when it is
                    // empty.
                    Preferences.init(WizardFragment.getCurrentActivity()).setString("DEVICES", ip);
                    // Loops until the name matches no entry's host value, compared
                    // case-insensitively. With hosts "box" and "box2", the name box becomes box2
                    // and then box23, because each counter value is appended to the already
                    // changed name.
                    while (true) {
                        boolean bNameExists = false;
                        for(final HostInfo hi : DeviceListHolder.devices) {
                            if(name.equalsIgnoreCase(hi.getHost()))
                                bNameExists = true;
                        }

                        if(!bNameExists) {
                            final HostInfo h = new HostInfo(ip, name);

                            for(final HostInfo hi : DeviceListHolder.devices) {
                                if(hi.name.equals(h.name)) {
                                    DeviceListHolder.devices.remove(hi);
                                }
                            }
                            // The new host is inserted at index 0, and a fresh adapter is built
                            // over the updated list.
                            DeviceListHolder.devices.add(0, h);
                            DeviceListHolder.deviceListAdapter = new DeviceListAdapter(WizardFragment.getCurrentActivity(), DeviceListHolder.devices);

                            // Advances only when the current activity is the material wizard;
                            // otherwise only the list is updated.
                            if(WizardFragment.getCurrentActivity() instanceof WizardActivityMaterial)
                                ((WizardActivityMaterial) WizardFragment.getCurrentActivity()).nextSlideSilently();
                            break;
                        } else {
                            // Try with another device name
                            name = name + c;
                            c++;
                        }
                    }
                }
            }
        }).setNegativeButton(R.string.cancel, new CancelListener());
        return builder.create();
    }
}

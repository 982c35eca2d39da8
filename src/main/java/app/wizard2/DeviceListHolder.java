package app.wizard2;

import android.view.View;
import android.widget.ListView;

import java.util.concurrent.CopyOnWriteArrayList;

import app.adapters.DeviceListAdapter;
import app.main.Preferences;
import app.model.HostInfo;
import app.wizard.WizardFragment;
import de.zenrotec.dreamepg.player.R;

/**
 * TV setup page listing the devices running the TV app: the ones set up before (DEVICES_INSTALLED
 * with their names in DEVICES_INSTALLED_NAMES) and any added by address through the "enter IP"
 * button. The connection page then works on the devices ticked here.
 */
public class DeviceListHolder extends WizardFragment {

    /** The devices of the list, shared with the manual entry dialog and the connection page. */
    public static final CopyOnWriteArrayList<HostInfo> devices = new CopyOnWriteArrayList<HostInfo>();

    /** Adapter over devices, rebuilt whenever the list changes. */
    public static DeviceListAdapter deviceListAdapter;

    @Override
    public int getLayoutId() {
        return R.layout.wizard_tv_01_devices;
    }

    @Override
    public void setupView(View view) {
        if (devices.isEmpty()) {
            String[] hosts = Preferences.init(getCurrentActivity()).getString2("DEVICES_INSTALLED", "").split(";");
            String[] names = Preferences.init(getCurrentActivity()).getString2("DEVICES_INSTALLED_NAMES", "").split(";");
            for (int i = 0; i < hosts.length; i++) {
                if (hosts[i].trim().length() > 0)
                    devices.add(new HostInfo(hosts[i].trim(), i < names.length ? names[i] : ""));
            }
        }

        deviceListAdapter = new DeviceListAdapter(getCurrentActivity(), devices);
        ((ListView) view.findViewById(R.id.ListViewDevices)).setAdapter(deviceListAdapter);
    }

    /** The "enter IP" button: a device is added by its address. */
    @Override
    public void onExtraAction() {
        ManualSetupDialog dialog = new ManualSetupDialog();
        dialog.deviceList = this;
        dialog.setActivity(getCurrentActivity());
        dialog.show(getCurrentActivity().getFragmentManager(), "fragment_manualsetup");
    }
}

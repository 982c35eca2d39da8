/*
 * Tracks network connectivity while the app process is in the foreground and publishes it as
 * LiveData. The singleton adds itself to the process lifecycle. On start it registers for
 * connectivity-change broadcasts. On stop it unregisters, sets the connected state to false and
 * empties the USB device list. Each broadcast reads the active network from the system and updates
 * the shared connected state only when the value differs.
 */
package de.zenrotec.dreamepg.chromecast;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import common.app.base.livedata.ListLiveData;
import common.app.base.logging.Logger;

import app.core.AppState;

import java.util.List;

public class ExternalMonitor extends BroadcastReceiver implements LifecycleObserver {
    /**
     * Holds null until the first connectivity broadcast or stop event sets it to true or false.
     */
    public static volatile MutableLiveData<Boolean> connectedState = new MutableLiveData<>();
    public static final ExternalMonitor instance = new ExternalMonitor();
    public static ListLiveData<UsbDevice> usbDevices = new ListLiveData();
    /**
     * Looked up on the first connectivity broadcast and reused for later ones.
     */
    public ConnectivityManager connectivityManager;

    public ExternalMonitor() {
        this.connectivityManager = null;
        // Adding this object to the process lifecycle makes register and unregister run on
        // ON_START and ON_STOP.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public static void register() {
        Logger.log("Chromecast ExternalMonitor register()", false, false, false);
        Context context = AppState.appContext;
        IntentFilter intentFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        context.registerReceiver(instance, intentFilter);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public static void unregister() {
        Logger.log("Chromecast ExternalMonitor unregister()", false, false, false);
        // Any exception, such as unregistering a receiver that is not registered, is swallowed,
        // and the reset steps after the failing call are skipped.
        try {
            AppState.appContext.unregisterReceiver(instance);
            connectedState.setValue(false);
            List<UsbDevice> value = usbDevices.getValue();
            value.clear();
            // Sets the emptied list back so that observers receive the cleared value.
            usbDevices.setValue(value);
        } catch (Exception unused) {
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        int actionType = -1;
        // The hash is compared first and equals confirms the match, so only the
        // connectivity-change action sets actionType to 0; any other action keeps -1 and is
        // ignored.
        int hashCode = action.hashCode();
        if (hashCode == -1172645946 && action.equals("android.net.conn.CONNECTIVITY_CHANGE")) {
            actionType = 0;
        }
        boolean connected = false;
        if (actionType == 0) {
            Logger.log("Chromecast Connectivity Action", false, false, false);
            if (this.connectivityManager == null) {
                this.connectivityManager = (ConnectivityManager) AppState.appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            }
            NetworkInfo activeNetworkInfo = this.connectivityManager.getActiveNetworkInfo();
            // A null active network counts as disconnected, so connected stays false.
            if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
                connected = true;
            }
            // Only publish when the connection state actually changed
            if (connectedState.getValue() == null || connected != connectedState.getValue().booleanValue()) {
                connectedState.setValue(Boolean.valueOf(connected));
            }
        }
    }
}

package app.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.Network;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.Callable;

import app.epg.AppController;
import app.wizard2.WebInterfaceWizardStep;

/**
 * Probes one address of the local network for a receiver: a TCP connect to the web interface's
 * default port. A host that answers is added to the shared list and announced as
 * NETWORK_DEVICE_DISCOVERED. Only addresses in the /24 network of one of this device's own IPv4
 * addresses, as the system reports them, are probed; others are skipped.
 */
public class HostProbeTask implements Callable<Boolean> {
    public final String host;
    public final List foundHosts;
    public final Context context;
    public final int timeoutSeconds;

    public HostProbeTask(String host, List foundHosts, Context context, int timeoutSeconds) {
        this.host = host;
        this.foundHosts = foundHosts;
        this.context = context;
        this.timeoutSeconds = timeoutSeconds;
    }

    private static String prefix24(String address) {
        int dot = address.lastIndexOf('.');
        return dot > 0 ? address.substring(0, dot + 1) : null;
    }

    /** Whether host lies in the /24 network of an IPv4 address of this device. */
    private boolean isOnOwnNetwork() {
        String targetPrefix = prefix24(host);
        if (context == null || targetPrefix == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        for (Network network : manager.getAllNetworks()) {
            LinkProperties properties = manager.getLinkProperties(network);
            if (properties == null) {
                continue;
            }
            for (LinkAddress linkAddress : properties.getLinkAddresses()) {
                InetAddress own = linkAddress.getAddress();
                if (own instanceof Inet4Address && targetPrefix.equals(prefix24(own.getHostAddress()))) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public Boolean call() {
        if (!isOnOwnNetwork()) {
            return false;
        }
        Socket socket = new Socket();
        try {
            socket.connect(new InetSocketAddress(host, Integer.parseInt(WebInterfaceWizardStep.defaultPort())), timeoutSeconds * 1000);
        } catch (IOException | IllegalArgumentException e) {
            return false;
        } finally {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
        synchronized (foundHosts) {
            if (foundHosts.contains(host)) {
                return true;
            }
            foundHosts.add(host);
        }
        AppController.getInstance(context).saveLocations(host, "NETWORK_DEVICE_DISCOVERED");
        return true;
    }
}

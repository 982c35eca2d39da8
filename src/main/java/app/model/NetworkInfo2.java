package app.model;

import java.util.ArrayList;
import java.util.List;

/** The receiver's /web/deviceinfo record: web interface version, gateway, tuners and network interfaces. */
public class NetworkInfo2 {
    /** Web interface version (e2webifversion). */
    public String ipAddress;
    /** Gateway of the first interface; "DEMO" marks the demo receiver. */
    public String gateway;
    /** Names of the tuners. */
    public List<String> items = new ArrayList<>();
    private final List<NetworkInterface2> interfaces = new ArrayList<>();

    /** The receiver's network interfaces; the parser adds to this list. */
    public final List<NetworkInterface2> getReachableInterfaces() {
        return interfaces;
    }
}

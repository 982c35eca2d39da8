package app.model;

/** A device running the TV companion app: its network address, its label and its state in the setup list. */
public class HostInfo {
    /** Network address the app is reached at (http://name:port/...). */
    public String name;
    /** Label the user gave the device; empty when it has none. */
    private final String host;
    /** The user selected the device for the setup. */
    public boolean enabled = true;
    /** The app answered on the device. */
    public boolean connected;
    /** The app is known to be installed already, so no check is needed. */
    public boolean updating;

    public HostInfo(String address, String label) {
        this.name = address;
        this.host = label;
    }

    /** The label, never null. */
    public final String getHost() {
        return host == null ? "" : host;
    }
}

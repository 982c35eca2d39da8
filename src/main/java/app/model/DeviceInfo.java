package app.model;

/** The receiver a stream comes from: its address, model and software version. */
public class DeviceInfo {
    public String address;
    public String model;
    public String version;
}

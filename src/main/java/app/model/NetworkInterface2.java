package app.model;

/** A network interface of the receiver from /web/deviceinfo (e2interface). */
public class NetworkInterface2 {
    public String macAddress;
}

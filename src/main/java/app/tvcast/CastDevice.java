package app.tvcast;

/** A TV running the companion app, or the placeholder row that opens its setup. */
public final class CastDevice {
    public final String name;
    public final String host;
    /** The placeholder that opens the TV setup wizard. */
    public final boolean setup;
    /** The app answered "OK" on /available. */
    public boolean available;

    public CastDevice(String name, String host, boolean setup) {
        this.name = name;
        this.host = host;
        this.setup = setup;
    }
}

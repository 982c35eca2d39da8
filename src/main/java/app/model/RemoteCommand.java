package app.model;

/** A key of the receiver's remote control: its label, its key code for /web/remotecontrol and its button id. */
public class RemoteCommand {
    public final String name;
    public final String code;
    /** Id of the ImageButton of the key, 0 when it has none. */
    public final int resId;

    public RemoteCommand(String name, String code, int resId) {
        this.name = name;
        this.code = code;
        this.resId = resId;
    }
}

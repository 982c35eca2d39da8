package mediaplayer;

import java.util.HashMap;

/** Last play positions of recordings in this process, in ms, by media key (URL or recording reference). */
public final class PositionStore {
    public static final HashMap<String, Float> positions = new HashMap<>();

    private PositionStore() {
    }
}

package app.model;

import wei.mark.standout.constants.StandOutFlags;

/** Flag constants: the floating window's StandOut flags and the marker of a taken state slot. */
public final class ContinuationFlags {
    public static final int FLAG_DECORATION_SYSTEM = StandOutFlags.FLAG_DECORATION_SYSTEM;
    public static final int FLAG_BODY_MOVE_ENABLE = StandOutFlags.FLAG_BODY_MOVE_ENABLE;
    public static final int FLAG_WINDOW_HIDE_ENABLE = StandOutFlags.FLAG_WINDOW_HIDE_ENABLE;
    public static final int FLAG_WINDOW_BRING_TO_FRONT_ON_TAP = StandOutFlags.FLAG_WINDOW_BRING_TO_FRONT_ON_TAP;
    public static final int FLAG_WINDOW_EDGE_LIMITS_ENABLE = StandOutFlags.FLAG_WINDOW_EDGE_LIMITS_ENABLE;
    public static final int FLAG_WINDOW_FOCUSABLE_DISABLE = StandOutFlags.FLAG_WINDOW_FOCUSABLE_DISABLE;
    public static final int FLAG_WINDOW_FOCUS_INDICATOR_DISABLE = StandOutFlags.FLAG_WINDOW_FOCUS_INDICATOR_DISABLE;
    public static final int FLAG_WINDOW_RESIZE_ENABLE = StandOutFlags.FLAG_WINDOW_RESIZE_ENABLE;

    /** Non-null value that marks a state slot as taken. */
    public static final Object NONE = new Object() {
        @Override
        public String toString() {
            return "NONE";
        }
    };

    private ContinuationFlags() {
    }
}

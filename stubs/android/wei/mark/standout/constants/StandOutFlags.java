package wei.mark.standout.constants;

/** Stand-in of StandOut's window flags, as StandOutWindow.r() returns them and ui.Window carries them out. */
public final class StandOutFlags {
    /** A title bar with the title, maximize (StandOutWindow.i()), hide and close buttons. */
    public static final int FLAG_DECORATION_SYSTEM = 1;
    /** Dragging the window's body moves the window. */
    public static final int FLAG_BODY_MOVE_ENABLE = 1 << 5;
    /** The window may be hidden (HIDE intent, title bar button). */
    public static final int FLAG_WINDOW_HIDE_ENABLE = 1 << 6;
    /** A tap brings the window in front of the others. */
    public static final int FLAG_WINDOW_BRING_TO_FRONT_ON_TAP = 1 << 8;
    /** The window stays inside the screen when moved or resized. */
    public static final int FLAG_WINDOW_EDGE_LIMITS_ENABLE = 1 << 9;
    /** The window never takes the key focus. */
    public static final int FLAG_WINDOW_FOCUSABLE_DISABLE = 1 << 12;
    /** A focused window is not tinted. */
    public static final int FLAG_WINDOW_FOCUS_INDICATOR_DISABLE = 1 << 13;
    /** Dragging the bottom right corner resizes the window. */
    public static final int FLAG_WINDOW_RESIZE_ENABLE = 1 << 14;

    private StandOutFlags() {
    }
}

package app.main;

// Clears the recent screen-off flag once the delay after the screen was turned on has passed.
public final class ScreenOnResetTask implements Runnable {
    @Override
    public final void run() {
        // If the screen went off again within the delay, this still clears the flag set by that
        // later event.
        ScreenStateReceiver.screenOffRecently = false;
    }
}

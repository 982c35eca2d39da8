package app.player;

import app.epg.AppController;

/** The owner of a player (the player screen, the floating window): gets its events and its log lines. */
public interface PlayerCallback {
    void onPlayerEvent(PlayerEvent event);

    /** A new URL is handed to the player. */
    void open();

    /** The player starts the same URL again. */
    void retry();

    void error(String message);

    void stop();

    /** The player opens the stream at url. */
    void opening(String url);

    /** Playing time, as "H:MM:SS". */
    void timeChanged(String time);

    void mediaChanged();

    /** Length of the media in seconds. */
    void lengthChanged(int length);

    /** Position in the media, 0..1. */
    void positionChanged(float position);

    void playing();

    default boolean isDebugEnabled() {
        return AppController.isLoggingActive();
    }

    default void log(String message) {
        AppController.log(message, false, false, false);
    }
}

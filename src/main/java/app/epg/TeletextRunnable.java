package app.epg;

import app.player.PlayerActivityBase;

/**
 * Runs a teletext subtitle session for the player screen: every new text posted to TeletextHelper
 * goes out as "SUBTITLE_AVAILABLE" until the session ends or the screen closes.
 */
public final class TeletextRunnable implements Runnable {
    public final PlayerActivityBase activity;
    public final int session;

    public TeletextRunnable(PlayerActivityBase activity) {
        this.activity = activity;
        this.session = TeletextHelper.session;
    }

    @Override
    public void run() {
        String last = null;
        try {
            while (session == TeletextHelper.session && !activity.isFinishing()) {
                String text = TeletextHelper.next(session, 500);
                if (text != null && !text.equals(last)) {
                    last = text;
                    TeletextHelper.shown = text.length() > 0;
                    AppController.getInstance(activity).saveLocations(text, "SUBTITLE_AVAILABLE");
                }
            }
        } catch (InterruptedException e) {
            // The session ends
        }
    }
}

package app.epg;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The teletext subtitle session of the player: subtitle texts posted by the decoder wait here for
 * the TeletextRunnable that shows them. refresh() ends the session (a new stream, subtitles off).
 */
public final class TeletextHelper {
    public static final LinkedBlockingQueue<String> texts = new LinkedBlockingQueue<>();
    /** Number of the current session; a runnable of an older one stops. */
    public static volatile int session;
    /** A subtitle text is on screen. */
    public static volatile boolean shown;

    private TeletextHelper() {
    }

    /** Ends the current session; true when a subtitle was on screen and has to be cleared. */
    public static synchronized boolean refresh() {
        session++;
        texts.clear();
        boolean wasShown = shown;
        shown = false;
        return wasShown;
    }

    /** A subtitle text of the page being decoded. */
    public static synchronized void post(String text) {
        texts.offer(text != null ? text : "");
        TeletextHelper.class.notifyAll();
    }

    /** The next text of session, or null when none came within timeoutMs or the session ended. */
    public static String next(int session, long timeoutMs) throws InterruptedException {
        long deadline = System.nanoTime() + TimeUnit.MILLISECONDS.toNanos(timeoutMs);
        synchronized (TeletextHelper.class) {
            while (session == TeletextHelper.session) {
                String text = texts.poll();
                if (text != null) {
                    return text;
                }
                long left = TimeUnit.NANOSECONDS.toMillis(deadline - System.nanoTime());
                if (left <= 0) {
                    return null;
                }
                TeletextHelper.class.wait(left);
            }
            return null;
        }
    }
}

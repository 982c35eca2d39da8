/*
 * Holds a context through a weak reference, so the holder does not keep it from being garbage
 * collected, together with a title, a key and a mutable list of EPG events.
 */
package epg.timeline;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import app.model.EpgEvent;

/** @noinspection unused*/
public final class WeakContextHolder {
    public final WeakReference<Context> contextRef;
    public final String title;
    public final String key;
    public final ArrayList<EpgEvent> items = new ArrayList<>();

    public WeakContextHolder(Context context, String title, String key) {
        this.contextRef = new WeakReference<>(context);
        this.title = title;
        this.key = key;
    }
}

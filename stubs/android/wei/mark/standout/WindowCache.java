package wei.mark.standout;

import android.util.SparseArray;

import java.util.HashMap;
import java.util.Map;

import wei.mark.standout.ui.Window;

/** Stand-in of StandOut's window cache: the open windows of each StandOutWindow class, by id (field a, as the app reads it). */
public final class WindowCache {
    public final Map<Class<?>, SparseArray<Window>> a = new HashMap<>();

    /** The windows of a class, made on first use. */
    public SparseArray<Window> of(Class<?> cls) {
        SparseArray<Window> windows = a.get(cls);
        if (windows == null) {
            windows = new SparseArray<>();
            a.put(cls, windows);
        }
        return windows;
    }
}

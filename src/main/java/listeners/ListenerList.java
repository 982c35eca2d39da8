/*
 * Holds event listeners in a copy-on-write list that can be iterated directly.
 */
package listeners;

import java.io.Serializable;
import java.util.EventListener;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ListenerList implements Serializable, Iterable<EventListener>
{
    /**
     * Each iterator works on a snapshot, so listeners can be added or removed during iteration
     * without a ConcurrentModificationException.
     */
    public final CopyOnWriteArrayList<EventListener> listeners  = new CopyOnWriteArrayList<EventListener>();

    @Override
    public Iterator<EventListener> iterator()
    {
        return listeners.iterator();
    }
}

package app.flow;

import app.model.ContinuationFlags;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

/**
 * Slot whose _state can be swapped atomically through stateUpdater. A null state means the slot is
 * free.
 */
public final class StateSlot extends r6.b_2 {
   public static final AtomicReferenceFieldUpdater stateUpdater = AtomicReferenceFieldUpdater.newUpdater(StateSlot.class, Object.class, "_state");
   public volatile Object _state = null;

   // Claims the slot only while it is still free
   @Override
   public final boolean a(Object owner) {
      if (this._state != null) {
         return false;
      } else {
         // Any non-null value marks the slot as taken, so a second claim fails.
         this._state = ContinuationFlags.NONE;
         return true;
      }
   }
}

package app.flow;

import app.model.ContinuationFlags;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

/**
 * Slot whose _state can be swapped atomically through stateUpdater. A null state means the slot is
 * free.
 */
public final class StateSlot extends kotlinx.coroutines.flow.internal.AbstractSharedFlowSlot<Object> {
   public static final AtomicReferenceFieldUpdater stateUpdater = AtomicReferenceFieldUpdater.newUpdater(StateSlot.class, Object.class, "_state");
   public volatile Object _state = null;

   // Claims the slot only while it is still free
   @Override
   public final boolean allocateLocked(Object owner) {
      if (this._state != null) {
         return false;
      } else {
         // Any non-null value marks the slot as taken, so a second claim fails.
         this._state = ContinuationFlags.NONE;
         return true;
      }
   }

   // Frees the slot again; no waiting collector needs resuming
   @Override
   public final kotlin.coroutines.Continuation<kotlin.Unit>[] freeLocked(Object owner) {
      this._state = null;
      return new kotlin.coroutines.Continuation[0];
   }
}

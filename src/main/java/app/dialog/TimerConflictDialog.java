/*
 * Shows a list of conflicting timers built from timerItems and offers retry and cancel, plus an
 * ignore button when showHint is set. While the dialog is shown, it is registered with
 * AppController as a property change listener and rebuilds its list adapter on each
 * TIMER_STATE_CHANGED event. onDismiss unregisters it. timerItems and showHint must be set before
 * the dialog is created, since onCreateDialog reads both.
 */
package app.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.epg.AppController;
import app.epg.list.DividerItemDecoration2;
import app.main.DialogClickListener;
import app.model.EpgEvent;
import app.timers.TimerListAdapter;
import app.timers.TimerPagerAdapter;

import de.zenrotec.dreamepg.player.R;
import de.zenrotec.dreamepg.ui.StatefulLayoutManager;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public final class TimerConflictDialog extends BaseDialogFragment implements PropertyChangeListener {
   public static final int initialMode;
   public TimerListAdapter adapter;
   public View contentView;
   public RecyclerView recyclerView;
   public EpgEvent timerItems;
   public boolean showHint = false;

   static {
      initialMode = 0;
   }

   public final Dialog onCreateDialog(Bundle savedInstanceState) {
      // Registration starts here and is paired with removal in onDismiss, so events stop once the
      // dialog is gone.
      AppController.getInstance(this.getSafeActivity()).addListener(this);
      this.contentView = LayoutInflater.from(this.getSafeActivity()).inflate(R.layout.fragment_timerconflict_view, null);
      if (this.showHint) {
         ((TextView)this.contentView.findViewById(R.id.textViewTimerConflict)).setText(R.string.timer_conflict_hint);
      }

      this.recyclerView = (RecyclerView)this.contentView.findViewById(R.id.ListViewTimerConflict);
      // Builds the adapter for timerItems with the conflict row layout and keeps it in the adapter
      // field.
      TimerListAdapter timerAdapter = TimerPagerAdapter.createTimerAdapter(this.recyclerView, 0, R.layout.listitem_timerconflict, false, this.getActivity(), null, null, 0, "TimerConflict", true, null, this.timerItems, null);
      this.adapter = timerAdapter;
      RecyclerView list = this.recyclerView;
      // If the layout has no list view, the adapter is built but never shown.
      if (list != null) {
         list.setAdapter(timerAdapter);
         StatefulLayoutManager layoutManager = new StatefulLayoutManager(this.getActivity());
         this.recyclerView.setLayoutManager(layoutManager);
         this.recyclerView.setAdapter(this.adapter);
         this.recyclerView.setHasFixedSize(false);
         this.recyclerView.setItemAnimator(null);
         // Adds the divider only if none is present, so the list never gets two.
         if (this.recyclerView.getItemDecorationCount() == 0) {
            list = this.recyclerView;
            list.addItemDecoration(new DividerItemDecoration2(list.getContext()));
         }
      }

      // Try again hands this fragment to RetryTimerClickListener, which queues timerItems again;
      // Cancel only cancels the dialog.
      AlertDialog.Builder builder = (new AlertDialog.Builder(this.getSafeActivity(), AppController.getInstance(this.getSafeActivity()).getDialogTheme2())).setTitle(R.string.timer_conflict_detected).setView(this.contentView).setCancelable(true).setPositiveButton(R.string.try_again, new RetryTimerClickListener(this)).setNegativeButton(R.string.cancel, new CancelDialogListener());
      if (this.showHint) {
         builder.setNeutralButton(R.string.conflict_ignore, new DialogClickListener(this, 2));
      }

      return builder.create();
   }

   /**
    * Unregisters before the superclass dismiss, so no further state change reaches a closed
    * dialog.
    */
   public final void onDismiss(DialogInterface dialog) {
      AppController.getInstance(this.getSafeActivity()).removeListener(this);
      super.onDismiss(dialog);
   }

   public final void propertyChange(PropertyChangeEvent event) {
      if ("TIMER_STATE_CHANGED".equals(event.getPropertyName())) {
         // A null adapter means onCreateDialog has not built the list yet, so the event is
         // ignored.
         if (this.adapter != null) {
            this.adapter = TimerPagerAdapter.createTimerAdapter(this.recyclerView, 0, R.layout.listitem_timerconflict, false, this.getActivity(), null, null, 0, "TimerConflict", true, null, this.timerItems, null);
            RecyclerView list;
            if (this.contentView != null) {
               // The list view is looked up again in contentView and the new adapter is attached
               // to it; with no content view, the list reference becomes null and nothing is
               // attached.
               list = (RecyclerView)this.contentView.findViewById(R.id.ListViewTimerConflict);
            } else {
               list = null;
            }

            this.recyclerView = list;
            if (list != null) {
               list.setAdapter(this.adapter);
            }
         }
      }

   }
}

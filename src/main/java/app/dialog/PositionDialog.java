package app.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.NumberPicker;

import androidx.appcompat.app.AlertDialog;

import de.zenrotec.dreamepg.player.R;

import app.epg.AppController;
import app.model.ServiceList;
import app.task.MoveBouquetEvent;
import app.task.TaskManager;

/**
 * Picks a new position (1 to bouquetCount) for a bouquet and queues the move on the receiver.
 */
public final class PositionDialog extends BaseDialogFragment {
    /** Position of the bouquet as the list shows it, from 1. */
    public int position;
    public ServiceList bouquet;
    /** The entry moved is a bouquet (the only kind this dialog moves). */
    public boolean bouquetMode;
    public int bouquetCount;

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        final NumberPicker picker = new NumberPicker(getSafeActivity());
        picker.setMinValue(1);
        picker.setMaxValue(Math.max(1, bouquetCount));
        picker.setValue(Math.max(1, Math.min(position, picker.getMaxValue())));
        return new AlertDialog.Builder(getSafeActivity(), AppController.getInstance(getSafeActivity()).getDialogTheme2())
                .setTitle(bouquet != null ? bouquet.getBouquetName() : getSafeActivity().getString(R.string.change_bouquet))
                .setView(picker)
                .setCancelable(true)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The picker counts from 1, bouquet positions from 0.
                        int target = picker.getValue() - 1;
                        if (bouquetMode && bouquet != null && target != bouquet.version) {
                            TaskManager.getInstance(getSafeActivity()).addTask(new MoveBouquetEvent("Move bq " + bouquet.getBouquetName() + " to " + target, bouquet, bouquet.getBouquetName(), target, !bouquet.radio));
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
    }
}

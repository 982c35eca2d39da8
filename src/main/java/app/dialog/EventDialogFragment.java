/*
 * Builds a message dialog for one EpgEvent showing the service name, the date with start and end
 * times, and the description. When an event is set, it adds a details button that fires
 * SHOW_DETAILVIEW through the controller. It also adds a positive button that either queues
 * deleting the overlapping timer found by findOverlappingTimer or queues a new timer request. With
 * a null event, only the close button is shown and the title is empty.
 */
package app.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import de.zenrotec.dreamepg.player.R;

import app.database.DatabaseHelper;
import app.epg.AppController;
import app.main.MainActivity;
import app.model.EpgEvent;
import app.task.DeleteTimerTask;
import app.task.TaskManager;
import app.task.TimerRequest;
import app.timers.TimerEntry;

/**
 * Short view of an event tapped in the timeline or magazine: time, service and description, with
 * record (or delete its timer) and details.
 */
public final class EventDialogFragment extends BaseDialogFragment {
    public EpgEvent event;

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        final AppController controller = AppController.getInstance(getSafeActivity());
        StringBuilder text = new StringBuilder();
        if (event != null) {
            if (event.getServiceName() != null) {
                text.append(event.getServiceName()).append('\n');
            }
            // The time line needs both ends; if either is missing, the line is left out.
            if (event.startTime != null && event.endTime != null) {
                text.append(controller.formatDateWithOptions(event.startTime, false, false, false, true, false)).append(' ')
                        .append(DatabaseHelper.getTimeFormat().format(event.startTime)).append(" - ")
                        .append(DatabaseHelper.getTimeFormat().format(event.endTime)).append("\n");
            }
            if (event.getDescription() != null && event.getDescription().length() > 0) {
                text.append('\n').append(event.getDescription());
            }
        }
        // Looked up once, when the dialog is built, so the button label and the click action
        // always agree.
        final TimerEntry timer = event != null ? controller.findOverlappingTimer(event) : null;
        AlertDialog.Builder builder = new AlertDialog.Builder(getSafeActivity(), controller.getDialogTheme2())
                .setTitle(event != null ? event.getTitle() : "")
                .setMessage(text.toString())
                .setCancelable(true)
                .setNegativeButton(R.string.close, null);
        if (event != null) {
            builder.setNeutralButton(R.string.details, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    controller.saveLocations(event, "SHOW_DETAILVIEW");
                }
            });
            builder.setPositiveButton(timer != null ? R.string.main_delete_timer : R.string.main_record, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (timer != null) {
                        TaskManager.getInstance(getSafeActivity()).addTask(new DeleteTimerTask("Delete timer", timer.toTimer(), false));
                    } else {
                        TaskManager.getInstance(getSafeActivity()).addTask(new TimerRequest("Add timer", 2, event, false));
                    }
                    // After queueing, a MainActivity host is asked to refresh its state; any other
                    // host is left as it is.
                    if (getSafeActivity() instanceof MainActivity) {
                        ((MainActivity) getSafeActivity()).refreshState();
                    }
                }
            });
        }
        return builder.create();
    }
}

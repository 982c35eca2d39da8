/*
 * On click, queues two tasks on the TaskManager, both with the value 4. The first is a
 * DataUpdateTask for the source service with downloading on and the three service flags off; the
 * second is a DATA_UPDATE_FINISHED request, queued after it.
 */
package app.epg.list;

import android.app.Activity;
import android.view.View;

import app.model.ServiceItem;
import app.task.DataUpdateTask;
import app.task.TaskManager;
import app.task.TaskRequest;

public final class DataUpdateClickListener implements View.OnClickListener {
    public final Activity activity;
    public final ServiceItem source;

    public DataUpdateClickListener(Activity activity, ServiceItem source) {
        this.activity = activity;
        this.source = source;
    }

    @Override
    public final void onClick(View view) {
        boolean downloadData = true;
        boolean actualService = false;
        boolean otherService = false;
        boolean currentService = false;
        // The local booleans only name the positional arguments; the literal true between them is
        // passed unnamed.
        TaskManager.getInstance(activity).addTask(new DataUpdateTask((String) "Data update", 4, source, actualService, otherService, currentService, true, downloadData));
        TaskManager.getInstance(activity).addTask(new TaskRequest((String) "DATA_UPDATE_FINISHED", 4, false, -1));
    }
}

/*
 * Carries a bouquet move through the queue on lane type 2. runTask asks the receiver to move
 * bouquetRef to position in the list chosen by tv and, once accepted, reorders the stored bouquet
 * for the current profile. execute then reloads the bouquets or shows the receiver's message.
 */
package app.task;

import android.app.Activity;

import app.epg.AppController;
import app.model.ServiceList;
import de.zenrotec.dreamepg.player.R;

/**
 * Moves a bouquet to another position on the receiver and in the stored bouquet order.
 */
public final class MoveBouquetEvent extends Task {
    public final ServiceList bouquet;
    public final String bouquetRef;
    public final int position;
    public final boolean tv;

    public MoveBouquetEvent(String name, ServiceList bouquet, String bouquetRef, int position, boolean tv) {
        super(name, 2);
        this.bouquet = bouquet;
        this.bouquetRef = bouquetRef;
        this.position = position;
        this.tv = tv;
    }

    @Override
    public void execute(Activity activity) {
        if (success)
            AppController.getInstance(activity).refreshBouquets(false);
        else
            AppController.getInstance(activity).showErrorDialog(activity, activity.getString(R.string.change_bouquet), message != null ? message : "", true);
    }
}

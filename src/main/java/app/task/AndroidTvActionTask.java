package app.task;

import android.app.Activity;

import de.zenrotec.dreamepg.player.R;

/**
 * Sends a player action (play, pause, seek or a key) to the TV companion app.
 */
public final class AndroidTvActionTask extends Task {
    public final String action;
    public final Integer keyCode;
    public final String host;

    public AndroidTvActionTask(String name, String action, Integer keyCode, String host) {
        super(name, 2);
        this.action = action;
        this.keyCode = keyCode;
        this.host = host;
    }

    @Override
    public void execute(Activity activity) {
        if (!success)
            Task.showToast(activity, activity.getString(R.string.connection_error), -1);
    }
}

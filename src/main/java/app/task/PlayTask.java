/*
 * Starts playback of a service and reacts to the result once one has been set. The constructor
 * resolves which programme to show: the one it is given, or else the database's now-playing event
 * for the channel. execute shows an error dialog on failure and always calls saveLocations with
 * CONTROL_STREAM_FINISHED. It may then toast the programme title, depending on the chosen player
 * and the controller's flags.
 */
package app.task;

import android.app.Activity;
import android.widget.Toast;

import app.epg.AppController;
import app.epg.DreamEpgConnection;
import app.main.Preferences;
import app.model.EpgEvent;
import app.model.ServiceItem;

import de.zenrotec.dreamepg.player.R;

/**
 * Task to start playback of a service.
 */
public final class PlayTask extends Task {
    public final ServiceItem channel;
    public final boolean silent;
    public final boolean showToast;
    public EpgEvent programme;

    public PlayTask(String id, ServiceItem channel, boolean silent, boolean showToast, EpgEvent programme, android.app.Activity activity) {
        super(id, 2);
        this.channel = channel;
        this.silent = silent;
        this.showToast = showToast;
        // A programme that is passed in wins; with neither a programme nor a channel, the field
        // stays null.
        if (programme != null) {
            this.programme = programme;
        } else if (channel != null) {
            // The four-argument constructor passes a null activity, so the fallback text becomes
            // an empty string, and null is also what AppController.getInstance receives here.
            this.programme = AppController.getInstance(activity).database.getNowPlayingEvent(channel.getReference(), channel.serviceName, activity != null ? activity.getString(R.string.no_details) : "");
        }
    }

    public PlayTask(String id, ServiceItem channel, boolean silent, boolean showToast) {
        this(id, channel, silent, showToast, null, null);
    }

    public EpgEvent getProgramme() {
        return programme;
    }

    public ServiceItem getChannel() {
        return channel;
    }

    public boolean isSilent() {
        return silent;
    }

    @Override
    public void execute(android.app.Activity activity) {
        if (!isSuccess()) {
            // A failure does not stop the rest of execute: the finish notification and the toast
            // check below still run.
            AppController.getInstance(activity).showErrorDialog(activity, activity.getString(R.string.stream_failed), DreamEpgConnection.getInstance().deviceName, true);
        }
        AppController.getInstance(activity).saveLocations(channel, "CONTROL_STREAM_FINISHED");

        // Internal is the default when no player preference is stored; Internal, EXO and SOFTWARE
        // all count as internal players.
        String player = Preferences.init(activity).getString2("global_player", "Internal");
        boolean isInternal = "Internal".equals(player) || "EXO".equals(player) || "SOFTWARE".equals(player);
        // No toast is shown for hidden programmes, null titles, or the literal title of five
        // asterisks.
        if (showToast && programme != null && !programme.hidden && programme.getTitle() != null && !programme.getTitle().equals("*****")) {
            // The toast appears only with alarms enabled, advanced mode off and a player outside
            // the internal set; for example, any other stored player name with both flags false
            // shows it.
            if (!AppController.getInstance(activity).alarmsDisabled && !isInternal && !AppController.getInstance(activity).advancedMode) {
                final Toast toast = Toast.makeText(activity, activity.getString(R.string.now_playing_string) + ": " + programme.getTitle(), Toast.LENGTH_LONG);
                // Exceptions from show are swallowed, so a failed toast does not abort execute.
                try {
                    toast.show();
                } catch (Exception ignored) {}
            }
        }
    }
}

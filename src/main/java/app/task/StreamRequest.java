/*
 * Carries a recording playback through the queue on lane type 2. runTask opens filePath in the
 * player with streamName, event and the transcode flag. success stays false when no activity was
 * shown at run time, and execute acts only on failure, with an error dialog naming the connected
 * device.
 */
package app.task;

import android.app.Activity;

import app.epg.AppController;
import app.epg.DreamEpgConnection;
import app.model.EpgEvent;
import de.zenrotec.dreamepg.player.R;

/**
 * Plays a recording file of the receiver, optionally transcoded, in the chosen player.
 */
public final class StreamRequest extends Task {
    public final String filePath;
    public final boolean transcode;
    public final String streamName;
    public final EpgEvent event;

    public StreamRequest(String name, String filePath, boolean transcode, String streamName, EpgEvent event) {
        super(name, 2);
        this.filePath = filePath;
        this.transcode = transcode;
        this.streamName = streamName;
        this.event = event;
    }

    @Override
    public void execute(Activity activity) {
        if (!success)
            AppController.getInstance(activity).showErrorDialog(activity, activity.getString(R.string.stream_failed), DreamEpgConnection.getInstance().deviceName, true);
    }
}

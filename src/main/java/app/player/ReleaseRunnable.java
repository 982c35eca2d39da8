package app.player;

import android.view.View;

import de.zenrotec.dreamepg.player.R;

/** After a player was released for a restart: clears the old stream's subtitles and shows the wait for the new one. */
public final class ReleaseRunnable implements Runnable {
    public final PlayerActivityBase activity;

    public ReleaseRunnable(PlayerActivityBase activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.isFinishing())
            return;
        activity.findViewById(R.id.layoutSubtitles).setVisibility(View.GONE);
        activity.showLoading(true);
        activity.refreshUi();
    }
}

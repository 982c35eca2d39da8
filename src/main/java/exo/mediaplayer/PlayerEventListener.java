/*
 * Analytics callbacks that copy bandwidth and dropped-frame figures into the player's stats and
 * log each failed load.
 */
package exo.mediaplayer;

import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.source.LoadEventInfo;
import com.google.android.exoplayer2.source.MediaLoadData;

import java.io.IOException;

/** Collects a player's statistics (bitrate estimate, dropped frames) and logs its load errors. */
public final class PlayerEventListener implements AnalyticsListener {
    public final ExoMediaPlayer player;

    public PlayerEventListener(ExoMediaPlayer player) {
        this.player = player;
    }

    @Override
    public void onBandwidthEstimate(EventTime eventTime, int totalLoadTimeMs, long totalBytesLoaded, long bitrateEstimate) {
        // Overwritten on each estimate, so it holds the latest value in bits per second.
        player.stats.bitrate = bitrateEstimate;
    }

    @Override
    public void onDroppedVideoFrames(EventTime eventTime, int droppedFrames, long elapsedMs) {
        // Summed across events: reports of 3 and 4 frames leave 7; nothing here resets it.
        player.stats.lostFrames += droppedFrames;
    }

    @Override
    public void onLoadError(EventTime eventTime, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData, IOException error, boolean wasCanceled) {
        // Only logged with the load's URI; whether the load is retried is not decided here.
        player.logInfo("Load error " + loadEventInfo.uri + ": " + error);
    }
}

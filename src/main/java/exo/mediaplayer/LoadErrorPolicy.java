package exo.mediaplayer;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.DefaultLoadErrorHandlingPolicy;

/**
 * Load errors of a live stream: a failed load is retried every second, up to 3 times, and a failed
 * track is never excluded; then the error reaches the player (and its retry logic).
 */
public final class LoadErrorPolicy extends DefaultLoadErrorHandlingPolicy {

    @Override
    public long getRetryDelayMsFor(LoadErrorInfo loadErrorInfo) {
        return loadErrorInfo.errorCount <= getMinimumLoadableRetryCount(loadErrorInfo.mediaLoadData.dataType) ? 1000 : C.TIME_UNSET;
    }

    @Override
    public long getBlacklistDurationMsFor(LoadErrorInfo loadErrorInfo) {
        return C.TIME_UNSET;
    }

    @Override
    public int getMinimumLoadableRetryCount(int dataType) {
        return 3;
    }
}

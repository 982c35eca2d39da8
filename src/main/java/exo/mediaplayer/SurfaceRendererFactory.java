/*
 * Decoder selector that reorders MediaCodecUtil's list so software-only decoders come first,
 * keeping each group's own order, and logs the result.
 */
package exo.mediaplayer;

import com.google.android.exoplayer2.mediacodec.MediaCodecInfo;
import com.google.android.exoplayer2.mediacodec.MediaCodecSelector;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;

import java.util.ArrayList;
import java.util.List;

/** Software decoding: the platform's software decoders first, hardware ones only as a last resort. */
public final class SurfaceRendererFactory implements MediaCodecSelector {
    public final ExoMediaPlayer player;

    public SurfaceRendererFactory(ExoMediaPlayer player) {
        this.player = player;
    }

    @Override
    public List<MediaCodecInfo> getDecoderInfos(String mimeType, boolean requiresSecureDecoder, boolean requiresTunnelingDecoder)
            throws MediaCodecUtil.DecoderQueryException {
        List<MediaCodecInfo> software = new ArrayList<>();
        List<MediaCodecInfo> hardware = new ArrayList<>();
        // A decoder not marked software-only goes to the second group even if it is not
        // hardware-accelerated.
        for (MediaCodecInfo info : MediaCodecUtil.getDecoderInfos(mimeType, requiresSecureDecoder, requiresTunnelingDecoder)) {
            (info.softwareOnly ? software : hardware).add(info);
        }
        // Example: [hwA, swB, hwC] becomes [swB, hwA, hwC]; an empty query stays empty.
        software.addAll(hardware);
        player.logDebug("Decoders for " + mimeType + ": " + software);
        return software;
    }
}

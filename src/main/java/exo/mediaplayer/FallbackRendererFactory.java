package exo.mediaplayer;

import com.google.android.exoplayer2.mediacodec.MediaCodecInfo;
import com.google.android.exoplayer2.mediacodec.MediaCodecSelector;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Decoders for the extension mode: hardware decoders first, then the software ones, so that the
 * renderer's decoder fallback can move on to the next one when a decoder fails to start.
 */
public final class FallbackRendererFactory implements MediaCodecSelector {
    public final ExoMediaPlayer player;

    public FallbackRendererFactory(ExoMediaPlayer player) {
        this.player = player;
    }

    @Override
    public List<MediaCodecInfo> getDecoderInfos(String mimeType, boolean requiresSecureDecoder, boolean requiresTunnelingDecoder)
            throws MediaCodecUtil.DecoderQueryException {
        List<MediaCodecInfo> hardware = new ArrayList<>();
        List<MediaCodecInfo> software = new ArrayList<>();
        for (MediaCodecInfo info : MediaCodecUtil.getDecoderInfos(mimeType, requiresSecureDecoder, requiresTunnelingDecoder)) {
            (info.hardwareAccelerated ? hardware : software).add(info);
        }
        hardware.addAll(software);
        player.logDebug("Decoders with fallback for " + mimeType + ": " + hardware);
        return hardware;
    }
}

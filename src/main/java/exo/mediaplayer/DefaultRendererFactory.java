/*
 * Decoder selector that forwards each query to MediaCodecUtil and returns its list unchanged.
 */
package exo.mediaplayer;

import com.google.android.exoplayer2.mediacodec.MediaCodecInfo;
import com.google.android.exoplayer2.mediacodec.MediaCodecSelector;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;

import java.util.List;

/** The platform's decoders in ExoPlayer's default order. */
public final class DefaultRendererFactory implements MediaCodecSelector {
    @Override
    public List<MediaCodecInfo> getDecoderInfos(String mimeType, boolean requiresSecureDecoder, boolean requiresTunnelingDecoder)
            throws MediaCodecUtil.DecoderQueryException {
        // Secure and tunneling requirements are passed through, so the list holds only decoders
        // meeting them and may be empty.
        return MediaCodecUtil.getDecoderInfos(mimeType, requiresSecureDecoder, requiresTunnelingDecoder);
    }
}

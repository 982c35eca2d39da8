package shared.base.media;

import org.videolan.libvlc.Media;
import org.videolan.libvlc.util.HWDecoderUtil;

import app.hwdecoder.DeviceHwDecoder;
import app.player.PlayerOptions;

/** Per-media libVLC settings (hardware decoding, caching, audio only) and the audio output module. */
public final class VlcHelper {
    /** The libVLC options last built, for the log. */
    public static String optionsSummary = "";

    private VlcHelper() {
    }

    /** The libVLC audio output for the "audio_device" setting: 1 OpenSL ES, else AudioTrack. */
    public static String getAudioOutput(int audioDevice) {
        return audioDevice == 1 ? "opensles_android" : "android_audiotrack";
    }

    /** Network caching in ms: 150 for low delay, else by level (300, 1500, the buffer setting). */
    public static int getCaching(PlayerOptions options) {
        if (options.lowDelay || options.lowLatency)
            return 150;
        if (options.networkCaching == 0)
            return 300;
        if (options.networkCaching == 1)
            return 1500;
        return Math.max(options.bufferMs, 300);
    }

    /**
     * Hardware decoding by the "settings_hardware" mode (0 automatic, 1 decoding only, 2 off; software
     * when asked for), with the device's forced decoder; caching; no video for an invisible window.
     */
    public static void applyMediaOptions(Media media, PlayerOptions options) {
        if (options.exoSoftware || options.forceSoftware || options.hardwareMode == 2) {
            media.setHWDecoderEnabled(false, false);
        } else {
            media.setHWDecoderEnabled(true, options.hardwareMode == 0);
            if (options.hardwareMode == 1)
                media.addOption(":no-mediacodec-dr");
            if (DeviceHwDecoder.getHwDecoder() == HWDecoderUtil.Decoder.OMX)
                media.addOption(":codec=mediacodec_jni,none");
        }
        media.addOption(":network-caching=" + getCaching(options));
        media.addOption(":file-caching=" + Math.max(options.bufferMs, 300));
        if (options.invisible)
            media.addOption(":no-video");
    }
}

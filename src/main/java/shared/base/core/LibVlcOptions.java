/*
 * Turns a player's PlayerOptions into the list of libVLC command-line arguments, one entry per
 * flag, and stores the finished list in VlcHelper.optionsSummary for the log. Network caching
 * comes from VlcHelper.getCaching, so per-media options built there use the same value.
 */
package shared.base.core;

import android.content.Context;

import java.util.ArrayList;

import app.player.PlayerOptions;
import shared.base.media.VlcHelper;

/** The libVLC instance options for a player's settings (decoding, caching, subtitles, audio). */
public final class LibVlcOptions {
    /**
     * Indexed by options.resampler; an index outside 0..1 adds no resampler argument.
     */
    public static final String[] RESAMPLERS = {"soxr", "ugly"};
    /**
     * Indexed by options.speed; index 2 is normal speed (1f), so no --rate is passed for it.
     */
    public static final float[] RATES = {0.5f, 0.75f, 1f, 1.5f, 2f};

    private LibVlcOptions() {
    }

    public static ArrayList<String> create(Context context, PlayerOptions options) {
        ArrayList<String> args = new ArrayList<>();
        args.add(options.audioStretch ? "--audio-time-stretch" : "--no-audio-time-stretch");
        args.add("--avcodec-skiploopfilter=" + options.deblocking);
        // The one frameSkip flag drives both skip options: 2 when on, 0 when off.
        args.add("--avcodec-skip-frame=" + (options.frameSkip ? 2 : 0));
        args.add("--avcodec-skip-idct=" + (options.frameSkip ? 2 : 0));
        if (options.resampler >= 0 && options.resampler < RESAMPLERS.length)
            args.add("--audio-resampler=" + RESAMPLERS[options.resampler]);
        if (options.deinterlacing) {
            args.add("--deinterlace=1");
            // A null mode or "x" passes no --deinterlace-mode, only the on switch.
            if (options.deinterlaceMode != null && !"x".equals(options.deinterlaceMode))
                args.add("--deinterlace-mode=" + options.deinterlaceMode);
        } else {
            args.add("--deinterlace=0");
        }
        // A glMode other than 0 or 1 adds no --vout argument.
        if (options.glMode == 0)
            args.add("--vout=android_display,none");
        else if (options.glMode == 1)
            args.add("--vout=gles2,none");
        args.add("--network-caching=" + VlcHelper.getCaching(options));
        if (options.dropLateFrames)
            args.add("--drop-late-frames");
        if (options.speed >= 0 && options.speed < RATES.length && options.speed != 2)
            args.add("--rate=" + RATES[options.speed]);
        args.add("--freetype-color=" + options.subtitleColor);
        args.add("--freetype-rel-fontsize=" + options.subtitleSize);
        if (options.subtitleBold)
            args.add("--freetype-bold");
        args.add("--freetype-background-opacity=" + (options.subtitleBackground ? 128 : 0));
        args.add("--aout=" + (options.audioDevice == 1 ? "opensles" : "android_audiotrack"));
        if (options.audioPassthrough)
            args.add("--spdif");
        args.add(options.loggingActive ? "-vv" : "-v");
        // Custom arguments go last, after every built one.
        if (options.customArgs != null)
            args.addAll(options.customArgs);
        VlcHelper.optionsSummary = args.toString();
        return args;
    }
}

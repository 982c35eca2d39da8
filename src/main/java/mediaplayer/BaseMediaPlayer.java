package mediaplayer;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import app.player.MediaPlayerBase;

/**
 * What the ExoPlayer and libVLC engines share: the picon loader, readable track names and the
 * layout of the video view for the aspect mode.
 */
public abstract class BaseMediaPlayer extends MediaPlayerBase {
    public final PiconLoader piconLoader;
    /** Display names of track languages already looked up, by code. */
    public final HashMap<String, String> audioTrackNames = new HashMap<>();

    public BaseMediaPlayer(PiconLoader piconLoader) {
        this.piconLoader = piconLoader;
    }

    /** "[deu] (ac3)" becomes "[Deutsch] (AC3)": the language by name, the codec upper case. */
    public String formatAudioTrackName(String name, Map<String, String> names) {
        int open = name.indexOf('[');
        int close = name.indexOf(']');
        if (open >= 0 && close > open + 1) {
            String code = name.substring(open + 1, close);
            String display = names.get(code);
            if (display == null) {
                display = new Locale(code).getDisplayLanguage();
                if (display == null || display.length() == 0 || display.equalsIgnoreCase(code) || "null".equals(code))
                    display = code;
                names.put(code, display);
            }
            name = name.substring(0, open + 1) + display + name.substring(close);
        }
        int paren = name.indexOf('(');
        int end = name.lastIndexOf(')');
        if (paren >= 0 && end > paren) {
            String codec = name.substring(paren + 1, end);
            if (!"Stereo".equals(codec))
                codec = codec.replace("mpeg-L2", "MPEG").replace("eac3", "E-AC3").toUpperCase(Locale.ROOT);
            name = name.substring(0, paren + 1) + codec + name.substring(end);
        }
        return name;
    }

    /** Subtitle formats by name: DVB, teletext, WebVTT, SRT, TTML. */
    public String formatSubtitleTrackName(String name) {
        name = formatAudioTrackName(name, audioTrackNames);
        return name.replace("DVBSUBS", "DVB").replace("X-TELETEXT", "Teletext").replace("TEXT/VTT", "WebVTT")
                .replace("X-SUBRIP", "SRT").replace("TTML+XML", "TTML");
    }

    /** Video formats by name: H.264, H.265, MPEG-2. */
    public String formatVideoTrackName(String name) {
        name = name.replace("video/", "");
        return formatAudioTrackName(name, audioTrackNames).replace("AVC", "H.264").replace("HEVC", "H.265")
                .replace("MPEG2", "MPEG-2");
    }

    /** Width of the area the video is laid out in. */
    public int getSurfaceWidth() {
        View parent = getVideoParent();
        if (parent != null && parent.getWidth() > 0)
            return parent.getWidth();
        if (playerOptions == null)
            return 0;
        return playerOptions.width > 0 ? playerOptions.width : playerOptions.screenWidth;
    }

    public int getSurfaceHeight() {
        View parent = getVideoParent();
        if (parent != null && parent.getHeight() > 0)
            return parent.getHeight();
        if (playerOptions == null)
            return 0;
        return playerOptions.height > 0 ? playerOptions.height : playerOptions.screenHeight;
    }

    public View getVideoParent() {
        View view = getVideoView();
        return view != null && view.getParent() instanceof View ? (View) view.getParent() : null;
    }

    /**
     * Lays the video view out for aspectMode: 0 the video's aspect inside the area, 1 full width, 2
     * full height, 3 the whole area (stretched), 4 16:9, 5 4:3, 6 the video's pixel size, 7 zoomed to
     * fill the area (cropped), 8 full width at the fitted height, 9 like 1.
     */
    @Override
    public void resizeSurfaceFrame() {
        View view = getVideoView();
        int sw = getSurfaceWidth();
        int sh = getSurfaceHeight();
        if (view == null || sw <= 0 || sh <= 0)
            return;
        if (aspectMode == 7 && getVideoWidth() > 0 && getVideoHeight() > 0) {
            fitVideoToScreen(sw, sh);
            return;
        }
        double ar = aspectMode == 4 ? 16d / 9 : aspectMode == 5 ? 4d / 3 : getAspectRatio();
        if (ar <= 0)
            ar = (double) sw / sh;
        int fitW = (double) sw / sh > ar ? (int) (sh * ar) : sw;
        int fitH = (double) sw / sh > ar ? sh : (int) (sw / ar);
        int w = fitW;
        int h = fitH;
        switch (aspectMode) {
            case 1:
            case 9:
                w = sw;
                h = (int) (sw / ar);
                break;
            case 2:
                w = (int) (sh * ar);
                h = sh;
                break;
            case 3:
                w = sw;
                h = sh;
                break;
            case 6:
                if (getVideoWidth() > 0 && getVideoHeight() > 0) {
                    w = getVideoWidth();
                    h = getVideoHeight();
                }
                break;
            case 8:
                w = sw;
                break;
            default:
                break;
        }
        logDebug("ASPECT: mode " + aspectMode + " " + sw + "x" + sh + " -> " + w + "x" + h);
        if (view.getParent() instanceof RelativeLayout) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w, h);
            params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            view.setLayoutParams(params);
        } else {
            view.setLayoutParams(new FrameLayout.LayoutParams(w, h, Gravity.CENTER));
        }
        onSurfaceResized(w, h);
    }

    /** The loaded recording is gone. */
    public void clearLoadedMedia() {
        mediaLoaded = false;
    }
}

/*
 * Builds the fixed, ordered table of remote commands, each pairing a display label, a key-code
 * string and the id of its button in the layout. RemoteAdapter walks this list to bind buttons, so
 * list order sets adapter order. A view id of 0 keeps a command in the list without any button.
 */
package app.remote;

import android.content.res.Resources;

import app.main.MainActivity;
import app.model.RemoteCommand;

import de.zenrotec.dreamepg.player.R;

import java.util.ArrayList;

public final class RemoteKeyList {
    /**
     * Raw list of RemoteCommand entries, filled once by the constructor. Callers cast elements
     * when iterating.
     */
    public final ArrayList keys = new ArrayList();

    public RemoteKeyList(MainActivity activity) {
        // Needed for the localized labels; the digit entries below use literal labels instead.
        final Resources activityRes = activity.getResources();
        // Each entry: label, key code, button view id (0 = no button)
        this.keys.add(new RemoteCommand(activityRes.getString(R.string.rc_red), "398", R.id.imageButtonRCRed));
        // The four colour keys come first, so their buttons occupy the first adapter positions
        // when present in the layout.
        this.keys.add(new RemoteCommand(activityRes.getString(R.string.rc_green), "399", R.id.imageButtonRCGreen));
        this.keys.add(new RemoteCommand(activityRes.getString(R.string.rc_yellow), "400", R.id.imageButtonRCYellow));
        this.keys.add(new RemoteCommand(activityRes.getString(R.string.rc_blue), "401", R.id.imageButtonRCBlue));

        // Transport keys follow. Forward's view id is imageButtonRCForw, which must match the
        // layout's id.
        this.keys.add(new RemoteCommand(activityRes.getString(R.string.rc_rewind), "165", R.id.imageButtonRCRewind));
        this.keys.add(new RemoteCommand(activityRes.getString(R.string.rc_forward), "163", R.id.imageButtonRCForw));
        this.keys.add(new RemoteCommand(activityRes.getString(R.string.rc_play), "164", R.id.imageButtonRCPlay));
        // Pause has view id 0, so RemoteAdapter skips it in both passes and it gets no button or
        // listener.
        this.keys.add(new RemoteCommand(activityRes.getString(R.string.rc_pause), "119", 0));
        this.keys.add(new RemoteCommand(activityRes.getString(R.string.rc_stop), "128", R.id.imageButtonRCStop));

        // Menu, info, OK, help and exit also get bitmap labels drawn by RemoteAdapter, which looks
        // their buttons up by these same ids.
        this.keys.add(new RemoteCommand(activityRes.getString(R.string.rc_menu), "139", R.id.imageButtonRCMenu));
        this.keys.add(new RemoteCommand(activityRes.getString(R.string.rc_info), "358", R.id.imageButtonRCInfo));
        this.keys.add(new RemoteCommand(activityRes.getString(R.string.rc_up), "103", R.id.imageButtonRCTop));
        this.keys.add(new RemoteCommand(activityRes.getString(R.string.rc_left), "105", R.id.imageButtonRCLeft));
        this.keys.add(new RemoteCommand(activityRes.getString(R.string.rc_right), "106", R.id.imageButtonRCRight));
        this.keys.add(new RemoteCommand(activityRes.getString(R.string.rc_down), "108", R.id.imageButtonRCDown));
        this.keys.add(new RemoteCommand(activityRes.getString(R.string.rc_ok), "352", R.id.imageButtonRCOK));
        this.keys.add(new RemoteCommand(activityRes.getString(R.string.rc_help), "138", R.id.imageButtonRCHelp));
        this.keys.add(new RemoteCommand(activityRes.getString(R.string.rc_exit), "174", R.id.imageButtonRCExit));

        this.keys.add(new RemoteCommand(activityRes.getString(R.string.rc_bqup), "402", R.id.imageButtonRCBqUp));
        this.keys.add(new RemoteCommand(activityRes.getString(R.string.rc_bqdown), "403", R.id.imageButtonRCBqDown));

        this.keys.add(new RemoteCommand(activityRes.getString(R.string.rc_volup), "115", R.id.imageButtonRCVolUp));
        this.keys.add(new RemoteCommand(activityRes.getString(R.string.rc_voldown), "114", R.id.imageButtonRCVolDown));

        this.keys.add(new RemoteCommand(activityRes.getString(R.string.rc_video), "393", R.id.imageButtonRCVideo));
        this.keys.add(new RemoteCommand(activityRes.getString(R.string.rc_audio), "392", R.id.imageButtonRCAudio));
        // Previous and next bind to the buttons with ids imageButtonRCBack and imageButtonRCSkip.
        this.keys.add(new RemoteCommand(activityRes.getString(R.string.rc_prev), "412", R.id.imageButtonRCBack));
        this.keys.add(new RemoteCommand(activityRes.getString(R.string.rc_next), "407", R.id.imageButtonRCSkip));
        this.keys.add(new RemoteCommand(activityRes.getString(R.string.rc_record), "167", R.id.imageButtonRCRecord));

        this.keys.add(new RemoteCommand(activityRes.getString(R.string.rc_mute), "113", R.id.imageButtonRCMute));
        this.keys.add(new RemoteCommand(activityRes.getString(R.string.rc_power), "116", R.id.imageButtonRCPower));
        this.keys.add(new RemoteCommand(activityRes.getString(R.string.rc_tv), "377", R.id.imageButtonRCTV));
        this.keys.add(new RemoteCommand(activityRes.getString(R.string.rc_radio), "385", R.id.imageButtonRCRadio));
        this.keys.add(new RemoteCommand(activityRes.getString(R.string.rc_videotext), "388", R.id.imageButtonRCVideoText));

        // Digit labels are literal. Their codes follow the pattern digit plus one for 1 to 9 and
        // 11 for 0, e.g. "5" sends "6".
        this.keys.add(new RemoteCommand("0", "11", R.id.imageButtonRC0));
        this.keys.add(new RemoteCommand("1", "2", R.id.imageButtonRC1));
        this.keys.add(new RemoteCommand("2", "3", R.id.imageButtonRC2));
        this.keys.add(new RemoteCommand("3", "4", R.id.imageButtonRC3));
        this.keys.add(new RemoteCommand("4", "5", R.id.imageButtonRC4));
        this.keys.add(new RemoteCommand("5", "6", R.id.imageButtonRC5));
        this.keys.add(new RemoteCommand("6", "7", R.id.imageButtonRC6));
        this.keys.add(new RemoteCommand("7", "8", R.id.imageButtonRC7));
        this.keys.add(new RemoteCommand("8", "9", R.id.imageButtonRC8));
        this.keys.add(new RemoteCommand("9", "10", R.id.imageButtonRC9));
    }
}

/*
 * Reacts to the VPS switch: turning it on shows a VpsDialog linked to the screen as vpsSetup,
 * unless the check_timer_vps preference is set. The switch state is re-applied in both directions.
 */
package app.timers;

import android.widget.CompoundButton;
import android.widget.Switch;

import app.dialog.VpsDialog;
import app.datepicker.DreamFragment;
import app.main.Preferences;

public final class VpsSwitchListener implements CompoundButton.OnCheckedChangeListener {
    public final NavigationRequest screen;
    public final Switch switchView;

    public VpsSwitchListener(final NavigationRequest screen, final Switch switchView) {
        this.screen = screen;
        this.switchView = switchView;
    }

    @Override
    public void onCheckedChanged(final CompoundButton compoundButton, final boolean b) {
        if (b) {
            // If switchView is the switch that fired, setting the state it already has fires no
            // second change callback, so this does not loop.
            this.switchView.setChecked(true);
            // The preference defaults to false, so the dialog appears until it has been turned on.
            if (!Preferences.init(DreamFragment.mainActivity).getBoolean2("check_timer_vps", false)) {
                final VpsDialog vpsDialog = new VpsDialog();
                vpsDialog.vpsSetup = this.screen;
                vpsDialog.activity = DreamFragment.mainActivity;
                // Shown through the screen's fragment manager under the tag "fragment_vps_dialog".
                vpsDialog.show(this.screen.getFragmentManager(), "fragment_vps_dialog");
            }
        }
        else {
            this.switchView.setChecked(false);
        }
    }
}

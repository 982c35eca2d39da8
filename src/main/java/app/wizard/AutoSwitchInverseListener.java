/*
 * Listener for the "External" profile-type radio button that hides the auto-switch checkbox while
 * the button is checked and shows it again when it is unchecked.
 */
package app.wizard;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

/** Hides the auto-switch setting while the "External" profile type is selected. */
public final class AutoSwitchInverseListener implements CompoundButton.OnCheckedChangeListener {

    /**
     * The checkbox whose visibility this listener drives, fixed at construction.
     */
    private final CheckBox autoSwitchBox;

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            autoSwitchBox.setVisibility(View.GONE);
        }
        else {
            autoSwitchBox.setVisibility(View.VISIBLE);
        }
    }

    public AutoSwitchInverseListener(CheckBox autoSwitchBox) {
        this.autoSwitchBox = autoSwitchBox;
    }
}

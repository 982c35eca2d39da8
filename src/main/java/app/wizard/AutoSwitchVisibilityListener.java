/*
 * Listener for the "Other" profile-type radio button, the mirror of the inverse listener: the
 * auto-switch checkbox is visible only while this button is checked.
 */
package app.wizard;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

/** If "Other" profile type selected, auto-switch setting is relevant. */
public final class AutoSwitchVisibilityListener implements CompoundButton.OnCheckedChangeListener {

    private final CheckBox autoSwitchBox;

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            autoSwitchBox.setVisibility(View.VISIBLE);
        }
        else {
            // GONE rather than INVISIBLE, so the hidden checkbox takes no layout space.
            autoSwitchBox.setVisibility(View.GONE);
        }
    }

    public AutoSwitchVisibilityListener(CheckBox autoSwitchBox) {
        this.autoSwitchBox = autoSwitchBox;
    }
}

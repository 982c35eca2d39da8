/*
 * Checked-change handler that hides the given checkbox while its button is checked and shows it
 * otherwise. It is the mirror of the show-on-check handler that the profile step attaches to the
 * paired radio button.
 */
package app.wizard2;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

public final class HideOnCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final CheckBox checkBox;

    public HideOnCheckListener(CheckBox checkBox) {
        this.checkBox = checkBox;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            checkBox.setVisibility(View.GONE);
        } else {
            checkBox.setVisibility(View.VISIBLE);
        }
    }
}

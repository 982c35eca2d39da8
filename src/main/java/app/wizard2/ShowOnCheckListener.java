/*
 * Checked-change handler that shows the given checkbox while its button is checked and hides it
 * otherwise. The profile step attaches it to the other-receiver radio button.
 */
package app.wizard2;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

public final class ShowOnCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final CheckBox checkBox;

    public ShowOnCheckListener(CheckBox checkBox) {
        this.checkBox = checkBox;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            checkBox.setVisibility(View.VISIBLE);
        } else {
            checkBox.setVisibility(View.GONE);
        }
    }
}

/*
 * Click handler that re-checks the first of two checkboxes whenever a click leaves both unchecked,
 * so at least one of the pair stays on.
 */
package app.dialog;

import android.view.View;
import android.widget.CheckBox;

public final class FirstCheckGuard implements View.OnClickListener {
    public final CheckBox first;
    public final CheckBox second;

    public FirstCheckGuard(CheckBox checkBox, CheckBox otherCheckBox) {
        this.first = checkBox;
        this.second = otherCheckBox;
    }

    @Override
    public final void onClick(View view) {
        if (!this.first.isChecked() && !this.second.isChecked()) {
            this.first.setChecked(true);
        }
    }
}

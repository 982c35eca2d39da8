/*
 * Click handler that makes two checkboxes follow a third. The trigger's state after the click is
 * copied to both dependents, and they stay enabled only while it is checked, so unchecking it
 * clears and locks them.
 */
package app.dialog;

import android.view.View;
import android.widget.CheckBox;

public final class DependentCheckToggle implements View.OnClickListener {
    public final CheckBox trigger;
    public final CheckBox dependentA;
    public final CheckBox dependentB;

    public DependentCheckToggle(CheckBox triggerBox, CheckBox firstDependent, CheckBox secondDependent) {
        this.trigger = triggerBox;
        this.dependentA = firstDependent;
        this.dependentB = secondDependent;
    }

    @Override
    public final void onClick(View view) {
        // isChecked already reflects this click, because a CheckBox toggles before it calls its
        // OnClickListener.
        if (this.trigger.isChecked()) {
            this.dependentA.setChecked(true);
            this.dependentB.setChecked(true);
            this.dependentA.setEnabled(true);
            this.dependentB.setEnabled(true);
        } else {
            this.dependentA.setChecked(false);
            this.dependentB.setChecked(false);
            this.dependentA.setEnabled(false);
            this.dependentB.setEnabled(false);
        }
    }
}

/*
 * Runnable that shows the given table row when the preference check_show_dayselection_timeline is
 * true, which is the default when unset, and sets it to GONE otherwise.
 */
package epg.timeline;

import android.view.View;
import android.widget.TableRow;

import app.main.Preferences;

public final class DayRowUpdater implements Runnable {
    public final TableRow row;

    public DayRowUpdater(TableRow row) {
        this.row = row;
    }

    public void run() {
        if (Preferences.getInstance().getBoolean2("check_show_dayselection_timeline", true)) {
            this.row.setVisibility(View.VISIBLE);
        } else {
            this.row.setVisibility(View.GONE);
        }
    }
}

/*
 * Runnable that performs one of two MainActivity UI jobs, chosen by the type given at
 * construction. Type 0 ends a refresh: it hides the bottom progress bar, stops the current
 * fragment's refreshing and puts the checked menu item back to its plain refresh icon. Any other
 * type shows an informational dialog about streaming and stores a preference flag recording that
 * it was shown.
 */
package app.main;

import android.app.Dialog;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;

import app.epg.AppController;

import de.zenrotec.dreamepg.player.R;

public final class MainActivityTask implements Runnable {
    public final int type;
    public final MainActivity owner;

    public MainActivityTask(MainActivity mainActivity, int i) {
        this.type = i;
        this.owner = mainActivity;
    }

    @Override
    public final void run() {
        int i = this.type;
        MainActivity mainActivity = this.owner;
        switch (i) {
            case 0:
                ((ProgressBar) mainActivity.findViewById(R.id.progress_bottom)).setVisibility(View.GONE);
                if (mainActivity.findCurrentFragment(true) != null) {
                    mainActivity.findCurrentFragment(true).stopRefreshing();
                }
                MenuItem menuItem = mainActivity.checkedMenuItem;
                if (menuItem != null) {
                    menuItem.collapseActionView();
                    mainActivity.checkedMenuItem.setActionView(null);
                    mainActivity.checkedMenuItem.setIcon(R.drawable.ic_refresh_white_24dp);
                    // Clearing the field means no refresh item is pending, so a later type 0 run
                    // skips this block.
                    mainActivity.checkedMenuItem = null;
                    return;
                }
                return;
            default:
                mainActivity.getClass();
                AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity, AppController.getInstance(mainActivity).getDialogTheme2());
                builder.setTitle(R.string.stream_hint_android29_title);
                builder.setMessage(R.string.stream_hint_android29_msg);
                builder.setPositiveButton(R.string.close, null);
                Dialog dialog = builder.create();
                try {
                    dialog.show();
                    // The flag is saved only when show() did not throw, so if showing fails the
                    // hint is not recorded as shown.
                    Preferences.init(mainActivity).setBoolean("stream_api29_hint_shown", true);
                    return;
                } catch (Exception unused) {
                    return;
                }
        }
    }
}

package app.dialog;

import android.view.View;

import app.datepicker.DreamFragment;
import app.epg.now.EpgNowFragment;

/**
 * Click that opens a selection sheet for a screen; mode picks the sheet and the owner's type.
 * Mode 1: the time sheet of an EpgNowFragment, answering with EPG_NOW_TIME_SELECTED.
 */
public final class DialogClickListener implements View.OnClickListener {
    public final Object owner;
    public final int mode;

    public DialogClickListener(Object owner, int mode) {
        this.owner = owner;
        this.mode = mode;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 1:
                EpgNowFragment fragment = (EpgNowFragment) owner;
                // A fresh sheet on each click, kept on the fragment so the answer can close it
                fragment.timeSheet = new TimeDialog();
                fragment.timeSheet.type = "EPG_NOW_TIME_SELECTED";
                try {
                    fragment.timeSheet.show(DreamFragment.mainActivity.getSupportFragmentManager(), fragment.timeSheet.getTag());
                } catch (Exception ignored) {
                }
                break;
            default:
                throw new IllegalArgumentException("Unknown mode " + mode);
        }
    }
}

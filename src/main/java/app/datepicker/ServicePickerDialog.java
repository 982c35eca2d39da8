/*
 * Shows a multiple-choice list of services and hands the checked ones to a callback.
 * onCreateDialog copies serviceNames and serviceReferences, appends any vpsServices reference that
 * is not already there when allowAdd is set, and fills the check states from vpsServices when
 * preselect is set. The checked array is shared by two listeners: the item listener updates it,
 * and the OK listener reads it to collect names and references at the same indexes. The OK
 * listener then passes them to deliver, where mode decides how the callback is cast and called.
 */
package app.datepicker;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import de.zenrotec.dreamepg.player.R;

import java.util.ArrayList;

import app.dialog.BaseDialogFragment;
import app.dialog.VpsDialog;
import app.epg.AppController;

/**
 * Multiple choice of services by name. OK hands the checked names and references to the callback;
 * mode picks the callback's type (1: a VpsDialog, which stores them as the VPS services).
 */
public final class ServicePickerDialog extends BaseDialogFragment {
    public Object callback;
    public int mode;
    public ArrayList<String> serviceNames = new ArrayList<>();
    public ArrayList<String> serviceReferences = new ArrayList<>();
    /** References checked at the start (with preselect). */
    public ArrayList<String> vpsServices = new ArrayList<>();
    /** OK with nothing checked is accepted. */
    public boolean allowNone = true;
    /** Checked references that are not in the list are kept, listed under their reference. */
    public boolean allowAdd = true;
    public boolean preselect;

    /**
     * A null list becomes an empty one, so the contains checks in onCreateDialog never run on
     * null.
     */
    public final void setVpsServices(ArrayList<String> services) {
        this.vpsServices = services != null ? services : new ArrayList<String>();
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        // These are copies, so appended references never change the caller's lists. serviceNames
        // and serviceReferences are expected to have the same length, since index i in names, refs
        // and checked all describe the same entry.
        final ArrayList<String> names = new ArrayList<>(serviceNames);
        final ArrayList<String> refs = new ArrayList<>(serviceReferences);
        if (allowAdd) {
            for (String ref : vpsServices) {
                if (!refs.contains(ref)) {
                    refs.add(ref);
                    // The reference is shown as its own label. Example: refs [a, b] and
                    // vpsServices [b, c] give refs [a, b, c], with c also listed under the name
                    // "c".
                    names.add(ref);
                }
            }
        }
        // One flag per list entry; all of them stay false unless preselect is set.
        final boolean[] checked = new boolean[refs.size()];
        if (preselect) {
            for (int i = 0; i < refs.size(); i++) {
                checked[i] = vpsServices.contains(refs.get(i));
            }
        }
        return new AlertDialog.Builder(getSafeActivity(), AppController.getInstance(getSafeActivity()).getDialogTheme2())
                .setTitle(R.string.service2)
                .setMultiChoiceItems(names.toArray(new String[0]), checked, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        // Keeps the local flags in step with the list, because the OK listener
                        // reads only this array.
                        checked[which] = isChecked;
                    }
                })
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ArrayList<String> chosenNames = new ArrayList<>();
                        ArrayList<String> chosenRefs = new ArrayList<>();
                        // Collects the checked entries in list order. Example: checked [true,
                        // false, true] over refs [a, b, c] gives refs [a, c] together with their
                        // names.
                        for (int i = 0; i < checked.length; i++) {
                            if (checked[i]) {
                                chosenNames.add(names.get(i));
                                chosenRefs.add(refs.get(i));
                            }
                        }
                        // With allowNone false, an empty choice returns here and deliver is never
                        // called.
                        if (chosenRefs.isEmpty() && !allowNone) {
                            return;
                        }
                        deliver(chosenNames, chosenRefs);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
    }

    public final void deliver(ArrayList<String> names, ArrayList<String> refs) {
        // Mode 1 casts callback to VpsDialog. Any other mode throws IllegalArgumentException, so
        // mode and callback must be set to match before OK is pressed.
        switch (mode) {
            case 1:
                ((VpsDialog) callback).saveVpsServices(names, refs);
                break;
            default:
                throw new IllegalArgumentException("Unknown mode " + mode);
        }
    }
}

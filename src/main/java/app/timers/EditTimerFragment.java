/*
 * Edit screen for one timer, filling its form from the current timer and the static event held by
 * NavigationRequest. populateFields sets up each field in turn and then the offset labels. Taps on
 * the offset and profile fields open dialogs whose listeners write back into event or the current
 * timer and then refresh the matching label. onCreateView must run first, since it provides the
 * contentView that populateFields reads.
 */
package app.timers;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.epg.AppController;
import app.datepicker.DreamFragment;
import app.main.Preferences;
import app.profile.ProfileEntry;

import de.zenrotec.dreamepg.player.R;

import java.util.ArrayList;

public final class EditTimerFragment extends NavigationRequest
{
    public static final int defaultIndex = 0;

    /**
     * event.priority feeds the before label and event.retries the after label; null shows the
     * no-offset text, otherwise the number is appended, e.g. 5 gives the offset-before string
     * followed by " 5".
     */
    public final void updateOffsetLabels() {
        if (event.priority == null) {
            this.findTextView(R.id.textViewOffsetBefore).setText(R.string.autotimer_no_offset_before);
        }
        else {
            this.findTextView(R.id.textViewOffsetBefore).setText(this.getString(R.string.autotimer_offset_before) + " " + event.priority);
        }
        if (event.retries == null) {
            this.findTextView(R.id.textViewOffsetAfter).setText(R.string.autotimer_no_offset_after);
        }
        else {
            this.findTextView(R.id.textViewOffsetAfter).setText(this.getString(R.string.autotimer_offset_after) + " " + event.retries);
        }
    }

    // Recording profile
    @Override
    public final void setupLocationPicker() {
        final TextView textView = this.findTextView(R.id.textViewLocation);
        final String location = getCurrentTimer().location;
        // The default label stays unless a profile path matches below.
        textView.setText(R.string.location_default_long);
        final String currentPath;
        if (location != null) {
            // Every slash is removed before comparing with profile paths, e.g. "/rec/" becomes
            // "rec".
            currentPath = location.replace("/", "");
        }
        else {
            currentPath = null;
        }
        for (final ProfileEntry profileEntry : (ArrayList<ProfileEntry>) AppController.getInstance(DreamFragment.mainActivity).database.getDvrConfigs()) {
            // A null currentPath never matches, since equals(null) returns false.
            if (profileEntry.path.equals(currentPath)) {
                textView.setText(profileEntry.label);
                break;
            }
        }
        textView.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                // Profiles are reloaded from the database on each tap, so the dialog lists them as
                // they are at that moment.
                final ArrayList<ProfileEntry> locationEntries = AppController.getInstance(DreamFragment.mainActivity).database.getDvrConfigs();
                final ArrayList<String> list = new ArrayList<>();
                final ArrayList<String> list2 = new ArrayList<>();
                // Labels and paths go into two parallel lists, so one row index selects both.
                int n = 0;
                for (final ProfileEntry profileEntry : locationEntries) {
                    list.add(profileEntry.label);
                    list2.add(profileEntry.path);
                    // The match uses currentPath as captured when setupLocationPicker ran; with no
                    // match, selectedIndex keeps whatever value it held before.
                    if (profileEntry.path.equals(currentPath)) {
                        EditTimerFragment.this.selectedIndex = n;
                    }
                    ++n;
                }
                final String[] items = list.toArray(new String[0]);
                final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), AppController.getInstance(getActivity()).getDialogTheme());
                builder.setTitle(getString(R.string.recording_profile));
                builder.setNegativeButton(R.string.cancel, null);
                // Row taps only move selectedIndex through ProfileIndexListener; OK applies it
                // through ProfileChoiceListener.
                builder.setPositiveButton(R.string.ok, new ProfileChoiceListener(EditTimerFragment.this, list2, list));
                builder.setSingleChoiceItems(items, EditTimerFragment.this.selectedIndex, new ProfileIndexListener(EditTimerFragment.this));
                final AlertDialog alertDialog = builder.create();
                try {
                    alertDialog.show();
                }
                catch (Exception ex) {}
            }
        });
    }

    @Override
    public final void populateFields() {
        this.setupNameField();
        this.setupServiceField();

        final Switch switchView = (Switch) contentView.findViewById(R.id.switchTimerState);
        // The switch is checked when isDisabled() returns true.
        switchView.setChecked(getCurrentTimer().isDisabled());

        this.setupRepeatField();
        this.setupAfterEventField();
        setupLocationPicker();
        // In create mode the offsets are replaced by the timer_before and timer_after preferences,
        // with 2 and 7 also passed to getInt2; this runs before updateOffsetLabels so the labels
        // show the new values.
        if (NavigationRequest.createMode) {
            event.priority = Preferences.init(DreamFragment.mainActivity).getInt2(2, "timer_before");
            event.retries = Preferences.init(DreamFragment.mainActivity).getInt2(7, "timer_after");
        }
        this.updateOffsetLabels();
        // The offset listeners are attached after the labels are filled, and each calls
        // updateOffsetLabels again after its change.
        findTextView(R.id.textViewOffsetBefore).setOnClickListener(new OffsetBeforeClickListener(this));
        findTextView(R.id.textViewOffsetAfter).setOnClickListener(new OffsetAfterClickListener(this));
        this.setupTagsField();
    }

    @Override
    public final View onCreateView(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final Bundle bundle) {
        this.contentView = layoutInflater.inflate(R.layout.fragment_timer_edit_tvh, viewGroup, false);
        return contentView;
    }
}

/*
 * Preference click handler that opens a RecordingPathDialog over the settings fragment, passing it
 * the fragment's activity and showing it under the tag "fragment_recordingpath_dialog".
 */
package app.main;

import android.app.Fragment;
import android.app.FragmentManager;
import android.preference.Preference;

import de.zenrotec.dreamepg.SettingsActivity;

import app.dialog.RecordingPathDialog;

public final class RecordingPathClickListener implements Preference.OnPreferenceClickListener {
    public final SettingsActivity.MoviePreferenceFragment fragment;

    public RecordingPathClickListener(SettingsActivity.MoviePreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        Fragment fragment = this.fragment;
        int defaultMode = SettingsActivity.MoviePreferenceFragment.defaultMode;
        FragmentManager fragmentManager = fragment.getFragmentManager();
        RecordingPathDialog recordingPathDialog = new RecordingPathDialog();
        // Given the activity before show so it is available from the start.
        recordingPathDialog.activity = fragment.getActivity();
        recordingPathDialog.show(fragmentManager, "fragment_recordingpath_dialog");
        // Returning false leaves the click unhandled, so the Preference's own click handling still
        // runs.
        return false;
    }
}

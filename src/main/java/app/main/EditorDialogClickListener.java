/*
 * Preference click handler that opens an EditorDialogFragment over the settings fragment. The
 * dialog gets the fragment's activity before it is shown under the tag "fragment_tag_editor".
 */
package app.main;

import android.app.Fragment;
import android.preference.Preference;

import de.zenrotec.dreamepg.SettingsActivity;

import app.dialog.EditorDialogFragment;

public final class EditorDialogClickListener implements Preference.OnPreferenceClickListener {
    public final SettingsActivity.MoviePreferenceFragment fragment;

    public EditorDialogClickListener(SettingsActivity.MoviePreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        Fragment fragment = this.fragment;
        int defaultMode = SettingsActivity.MoviePreferenceFragment.defaultMode;
        EditorDialogFragment editorDialogFragment = new EditorDialogFragment();
        // Set before show so the dialog has its activity from the start.
        editorDialogFragment.activity = fragment.getActivity();
        editorDialogFragment.show(fragment.getFragmentManager(), "fragment_tag_editor");
        // Returning false leaves the click unhandled, so the Preference's own click handling still
        // runs.
        return false;
    }
}

package app.main;

import android.app.Fragment;
import android.preference.Preference;

import androidx.appcompat.app.AlertDialog;

import de.zenrotec.dreamepg.SettingsActivity;
import de.zenrotec.dreamepg.player.R;

import app.epg.AppController;

/**
 * Shows an information dialog about movie updates. Its only button closes it.
 */
public final class MovieUpdateClickListener implements Preference.OnPreferenceClickListener {
    public final SettingsActivity.MoviePreferenceFragment fragment;

    public MovieUpdateClickListener(SettingsActivity.MoviePreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        Fragment fragment = this.fragment;
        int defaultMode = SettingsActivity.MoviePreferenceFragment.defaultMode;
        // The dialog uses the app controller's dialog theme.
        AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity(), AppController.getInstance(fragment.getActivity()).getDialogTheme());
        builder.setTitle(R.string.movie_update_title);
        builder.setMessage(R.string.movie_update_hint);
        builder.setPositiveButton(R.string.ok, null);
        builder.show();
        // Returning false leaves the preference's default click handling in place.
        return false;
    }
}

/*
 * Player settings screen built on SettingsActivity. Its nested fragments extend the shared admin,
 * misc and connection-profile fragments and add handlers for the bouquet refresh, Android TV
 * setup, the channel limit, excluded bouquets, the autoplay channel, creating profiles and editing
 * FTP settings. Background work is handed to AppController and TaskManager, and profile editing
 * goes to the wizard activity. The misc fragment copies the current profile's excluded bouquets
 * into a plain key before its preferences load, and ExcludedBouquetsChangeListener writes edits
 * back to the profile key. The activity itself supplies the wizard class, the accepted fragment
 * names and the theme.
 */
package de.zenrotec.dreamepg;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.view.MenuItem;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.core.parser.a_2;

import app.epg.AppController;
import app.main.Preferences;
import app.main.ThemeManager;
import app.model.ServiceItem;
import app.model.ServiceList;
import app.task.BouquetUpdateTask2;
import app.task.TaskManager;

import de.zenrotec.dreamepg.player.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class PlayerSettingsActivity extends SettingsActivity
{
    /**
     * Admin fragment for the player, with MainActivityPlayer returned as its restart class.
     */
    public static class PlayerAdminPreferenceFragment extends SettingsActivity.AdminPreferenceFragment
    {
        @Override
        public final void onCreate(Bundle savedInstanceState)
        {
            // Called first so the inherited preferences exist before findPreference looks them up
            // below.
            super.onCreate(savedInstanceState);

            // Bouquet update
            Preference buttonBouquet = findPreference("button_bqupdate");

            // Unlike button_androidtv, this lookup has no null check, so the admin layout must
            // contain button_bqupdate.
            buttonBouquet.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
            {
                @Override
                public final boolean onPreferenceClick(Preference preference)
                {
                    // EPG data is reset before a bouquet update task is queued with argument 3;
                    // the max_services handler queues the same task with 2.
                    AppController.getInstance(getActivity()).resetEpg();
                    BouquetUpdateTask2 task = new BouquetUpdateTask2("Bouquet update", 3, false);
                    TaskManager.getInstance(getActivity()).addTask(task);

                    try
                    {
                        // The calling thread pauses for one second before the dialog is built. An
                        // interrupt is ignored and the dialog still appears.
                        Thread.sleep(1000);
                    }
                    catch (InterruptedException e)
                    {
                    }

                    // Any failure while building or showing the dialog is swallowed, so the click
                    // is still reported as handled.
                    AlertDialog.Builder dialog = new AlertDialog.Builder(PlayerAdminPreferenceFragment.this.getActivity(), AppController.getInstance(PlayerAdminPreferenceFragment.this.getActivity()).getDialogTheme2());
                    try
                    {
                        dialog.setTitle(R.string.bq_update_title);
                        dialog.setMessage(R.string.bq_update_msg);
                        dialog.setPositiveButton(R.string.close, null);
                        dialog.create().show();
                    }
                    catch (Exception x)
                    {
                    }

                    return true;
                }
            });

            // Android TV
            Preference buttonTv = (Preference) findPreference("button_androidtv");

            // button_androidtv may be missing from the layout, so the listener is attached only
            // when it is found.
            if (buttonTv != null)
                buttonTv.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
                {
                    @Override
                    @TargetApi(11)
                    public final boolean onPreferenceClick(Preference preference)
                    {
                        // Opens the TV wizard with the Settings extra set to true.
                        Intent intent = new Intent(PlayerAdminPreferenceFragment.this.getActivity(), WizardActivityTV.class);
                        intent.putExtra("Settings", true);
                        startActivity(intent);
                        return true;
                    }
                });
        }

        @Override
        public final Class<?> getRestartClass()
        {
            return MainActivityPlayer.class;
        }
    }

    /**
     * Misc fragment for the player. It syncs the excluded-bouquet preference with the active
     * profile, validates max_services and builds the autoplay channel list.
     */
    public static class PlayerMiscPreferenceFragment extends SettingsActivity.MiscPreferenceFragment
    {
        @Override
        public final void onCreate(Bundle savedInstanceState)
        {
            AppController.log("Profile set to: " + Preferences.getInstance().getPrefs().getStringSet(Preferences.getInstance().resolveKey("excluded_bouquets"), null), false, false, false);

            // Copies the active profile's set into the unresolved excluded_bouquets_profile key
            // before super.onCreate, so the value is already stored when the preferences are set
            // up. If the profile has no set, the null removes that key.
            Set<String> excludedBouquets = Preferences.getInstance().getPrefs().getStringSet(Preferences.getInstance().resolveKey("excluded_bouquets"), null);
            SharedPreferences.Editor editor = Preferences.getInstance().getEditor();
            editor.putStringSet("excluded_bouquets_profile", excludedBouquets);
            editor.commit();

                super.onCreate(savedInstanceState);
                currentTitle = getString(R.string.misc_prefs);

                Preference maxServicesPref = findPreference("max_services");
                if (maxServicesPref != null)
        {
            maxServicesPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
            {
                @Override
                public final boolean onPreferenceChange(Preference preference, Object newValue)
                {
                    try
                    {
                        // The new value arrives as a string. A non-numeric value throws and is
                        // handled by the catch below.
                        int s = Integer.valueOf((String) newValue).intValue();

                        // Zero or negative values are refused and the stored value is reset to
                        // "1000". For example, entering "0" leaves 1000 in place and queues no
                        // update.
                        if (s < 1)
                        {
                            Preferences.getInstance().setString("max_services", "1000");
                            return false;
                        }

                        String maxServices = Preferences.getInstance().getString2("max_services", "1000");

                        // The change listener runs before the new value is persisted. getString2
                        // therefore returns the previous value, and
                        // an update is queued only on a real change.
                        if (newValue != null && !newValue.equals(maxServices))
                        {
                            // A real change, such as "500" while "1000" is stored, queues a
                            // bouquet update task with argument 2.
                            BouquetUpdateTask2 task = new BouquetUpdateTask2("Bouquet update", 2, false);
                            TaskManager.getInstance(getActivity()).addTask(task);
                        }
                    }
                    catch (Exception e)
                    {
                        // A parse failure also resets the stored value to "1000" and rejects the
                        // edit.
                        Preferences.getInstance().setString("max_services", "1000");
                        return false;
                    }

                    return true;
                }
            });
        }

        // Edits to this preference are written back to the profile key by
        // ExcludedBouquetsChangeListener.
        Preference exPref = findPreference("excluded_bouquets_profile");
        if (exPref != null)
            exPref.setOnPreferenceChangeListener(new ExcludedBouquetsChangeListener());

        final CustomListPreferenceCompat autoplayPref = (CustomListPreferenceCompat) findPreference("autoplay_channel");

        final List<String> names = new ArrayList<String>();
        final List<String> refs = new ArrayList<String>();
        // Only the first bouquet's services are offered. Names and references are added in step,
        // so one index links a display name to its reference.
        List<ServiceList> bqs = AppController.getInstance(getActivity()).getBouquets();
        // With no bouquets, the entries of the autoplay list are left unset.
        if (bqs.size() > 0)
        {
            ArrayList<ServiceItem> bouquet = AppController.getInstance(getActivity()).getBouquetServices(bqs.get(0));

            for (ServiceItem item : bouquet)
            {
                names.add(item.serviceName);
                refs.add(item.getReference());
            }

            autoplayPref.setEntryValues(refs.toArray(new CharSequence[refs.size()]));
            autoplayPref.setEntries(names.toArray(new CharSequence[names.size()]));
        }

        // The chosen channel's name is shown as the summary only when one was stored earlier.
        if (Preferences.init(getActivity()).getString2("autoplay_channel_name", "").length() > 0)
            autoplayPref.setSummary(Preferences.init(getActivity()).getString2("autoplay_channel_name", ""));

        autoplayPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
        {
            @Override
            public final boolean onPreferenceChange(Preference preference, Object newValue)
            {
                try
                {
                    // Finds the reference's position in refs and stores the name at that same
                    // position. For example, a reference at index 3 stores names.get(3). An
                    // unknown reference gives index -1, the lookup throws, and the name stays as
                    // it was.
                    Preferences.init(getActivity()).setString("autoplay_channel_name", names.get(refs.indexOf(newValue)));
                    autoplayPref.setSummary(Preferences.init(getActivity()).getString2("autoplay_channel_name", ""));
                }
                catch (Exception e)
                {
                }

                // Returns true even when the name lookup fails, so the new reference is still
                // saved.
                return true;
            }
        });

        attachSummaryListener(findPreference("number_tuners"));

        attachSummaryListener(findPreference("max_services"));
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item)
    {
        // The Up button opens SettingsActivity instead of going back through the normal back
        // stack.
        if (item.getItemId() == android.R.id.home)
        {
            startActivity(new Intent(getActivity(), SettingsActivity.class));
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}

/**
 * Connection-profile fragment for the player. It adds a guarded "new profile" button and an FTP
 * editor that opens the wizard for an existing profile.
 */
public static class PlayerProfilePreferenceFragment extends SettingsActivity.ConnectionProfilesPreferenceFragment
{
    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Add new profile
        findPreference("button_profile_new").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
        {
            @Override
            public final boolean onPreferenceClick(Preference preference)
            {
                // When a_2.e() returns false, a dialog built from the only_premium strings is
                // shown and the wizard is not opened.
                if (!a_2.e())
                {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(PlayerProfilePreferenceFragment.this.getActivity(), AppController.getInstance(PlayerProfilePreferenceFragment.this.getActivity()).getDialogTheme2());

                    try
                    {
                        dialog.setTitle(R.string.only_premium_title);
                        dialog.setMessage(R.string.only_premium_msg);
                        dialog.setPositiveButton(R.string.close, null);
                        dialog.create().show();
                    }
                    catch (Exception e)
                    {
                    }

                    return true;
                }

                Intent intent = new Intent(PlayerProfilePreferenceFragment.this.getActivity(), ((SettingsActivity) PlayerProfilePreferenceFragment.this.getActivity()).getWizardClass());

                intent.putExtra("Settings", true);
                intent.putExtra("ProfileMode", true);
                intent.putExtra("NewProfile", true);
                // The new profile's id is the current profile count. For example, with two
                // profiles the wizard gets ProfileID 2.
                intent.putExtra("ProfileID", Preferences.init(PlayerProfilePreferenceFragment.this.getActivity()).getProfileList(false).size());
                startActivity(intent);

                return true;
            }
        });

        // FTP settings
        Preference buttonFTP = (Preference) findPreference("button_ftp");

        if (buttonFTP != null)
            buttonFTP.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
            {
                // Turns a list position into a stored profile id through getProfileIdAt, then
                // opens the wizard in FTP mode for that existing profile.
                public final void startEditProfile(int profileId)
                {
                    Intent intent = new Intent(PlayerProfilePreferenceFragment.this.getActivity(), ((SettingsActivity) PlayerProfilePreferenceFragment.this.getActivity()).getWizardClass());
                    intent.putExtra("Settings", true);
                    intent.putExtra("NewProfile", false);
                    intent.putExtra("ProfileMode", true);
                    intent.putExtra("FTPMode", true);
                    intent.putExtra("StreamMode", false);
                    intent.putExtra("ProfileID", Preferences.init(PlayerProfilePreferenceFragment.this.getActivity()).getProfileIdAt(profileId));
                    startActivity(intent);
                }

                @Override
                public final boolean onPreferenceClick(Preference preference)
                {
                    // Start profile selection
                    final ArrayList<String> connectionProfiles = Preferences.init(PlayerProfilePreferenceFragment.this.getActivity()).getProfileList(false);
                    android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(PlayerProfilePreferenceFragment.this.getActivity(), AppController.getInstance(PlayerProfilePreferenceFragment.this.getActivity()).getDialogTheme2());
                    builder.setTitle(R.string.choose_profile_edit);

                    // With exactly one profile the wizard opens directly and the builder is never
                    // shown. With none, or more than one, the list dialog is shown.
                    if (connectionProfiles.size() == 1)
                    {
                        startEditProfile(0);
                    }
                    else
                    {
                        builder.setItems(connectionProfiles.toArray(new CharSequence[connectionProfiles.size()]), new DialogInterface.OnClickListener()
                        {
                            @Override
                            public final void onClick(DialogInterface dialog, int which)
                            {
                                startEditProfile(which);
                            }
                        });
                        // The positive button labelled cancel has no listener, so clicking it only
                        // closes the dialog.
                        builder.setPositiveButton(R.string.cancel, null);
                        android.app.AlertDialog connectionAlert = builder.create();
                        connectionAlert.show();
                    }

                    return true;
                }
            });
    }
}

/**
 * The profile handlers above open this class through getWizardClass on the activity.
 */
@Override
public final Class<?> getWizardClass()
{
    return WizardActivityPlayer.class;
}

/**
 * PreferenceActivity calls this before it builds a fragment named in an intent. A name counts as
 * valid if the superclass accepts it or it matches one of the player fragment classes listed here.
 */
@Override
public final boolean isValidFragment(String fragmentName)
{
    return (super.isValidFragment(fragmentName)) || (DecoderPreferenceFragment.class.getName().equals(fragmentName)) || (PlayerProfilePreferenceFragment.class.getName().equals(fragmentName))
            || (PlayerAdminPreferenceFragment.class.getName().equals(fragmentName)) || (PlayerProfilePreferenceFragment.class.getName().equals(fragmentName))
            || (PlayerMiscPreferenceFragment.class.getName().equals(fragmentName)) || (AudioPreferenceFragment.class.getName().equals(fragmentName)) || (ChromecastPreferenceFragment.class.getName().equals(fragmentName));
}

/**
 * Applies the app theme first and then the settings theme to this activity.
 */
@Override
public final void registerCallbacks()
{
    ThemeManager.getInstance(getApplicationContext()).applyTheme(this);
    AppController.getInstance(getApplicationContext()).applySettingsTheme(this);
}
}

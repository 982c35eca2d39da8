/*
 * Runs the app's settings screens: a PreferenceActivity subclass whose headers open one of the
 * nested PreferenceFragment classes. Each fragment inflates its XML screen, sets the shared
 * currentTitle and wires listeners onto single preferences. Those listeners store values through
 * the Preferences singleton, queue background work on TaskManager, open dialogs or wizards, or
 * pass a named tag to AppController.saveLocations. The static helpers attachSummaryListener,
 * loadStoredSummary, updateSummary and initSummary keep each preference's summary in step with its
 * stored value. Profile-specific settings are first copied into keys with a "_profile" suffix, and
 * only then is the XML inflated, so the "_profile" widgets open with the current value.
 */
package de.zenrotec.dreamepg;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.TwoStatePreference;
import android.provider.DocumentsContract;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import app.datepicker.ImportExportDialog;
import app.database.DatabaseHelper;
import app.dialog.DataDeleteDialogFragment;
import app.dialog.DataUpdateDialog;
import app.dialog.PiconUpdateDialog;
import app.dialog.SearchDialogFragment;
import app.dialog.ThemeDialogFragment;
import app.dialog.VpsDialog;
import app.epg.AppController;
import app.epg.DreamEpgConnection;
import app.main.CancelDialogListener;
import app.main.DialogClickListener;
import app.main.DismissClickListener;
import app.main.EditorDialogClickListener;
import app.main.MainActivity2;
import app.main.MovieUpdateClickListener;
import app.main.Preferences;
import app.main.RecordingPathClickListener;
import app.main.SettingsActivity2;
import app.main.SettingsChangeListener;
import app.main.ThemePreferenceChangeListener;
import app.model.LocationList;
import app.model.ServiceItem;
import app.model.ServiceList;
import app.task.BouquetUpdateTask2;
import app.task.CoverUpdateTask;
import app.task.FtpLocationTask;
import app.task.PiconDownloadTask;
import app.task.TaskManager;
import app.util.DateFormatter;

import de.zenrotec.dreamepg.player.R;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;

/**
 * Settings host activity. It themes itself before the base class builds any views, restricts which
 * fragments may be opened through isValidFragment, and inserts its own toolbar in onPostCreate.
 * The nested fragments reach back to it by casting getActivity() to SettingsActivity, both for
 * getWizardClass and in the connection check, so they must be hosted by this class or a subclass.
 */
public class SettingsActivity extends SettingsActivity2 {
    /**
     * Title shown in the inserted toolbar. Each fragment's onCreate overwrites it with its own
     * string, onBackPressed resets it to the general settings title, and onPostCreate puts it on
     * the toolbar. Because it is static, it outlives a single activity instance and is shared by
     * all fragments.
     */
    public static String currentTitle;
    /**
     * Set true in onCreate and onResume and false in onDestroy. Being static, it reflects
     * whichever instance changed it last rather than one particular activity.
     */
    public static boolean active;

    /**
     * A preference value change listener that updates the preference's summary
     * to reflect its new value.
     */
    public static final Preference.OnPreferenceChangeListener summaryUpdater = new Preference.OnPreferenceChangeListener() {

        // A single stateless instance serves every preference it is attached to. Returning true
        // lets the framework persist the new value after updateSummary has already rewritten the
        // summary text.
        @Override
        public boolean onPreferenceChange(Preference preference, Object value) {
            updateSummary(preference, value);
            return true;
        }
    };

    /**
     * Copies the current value of key into key + "_profile", falling back to defaultValue when key
     * is unset. Fragments call it before addPreferencesFromResource, so the "_profile" widget
     * inflated from XML starts with the live value. Example: with edittext_movie_dir unset,
     * edittext_movie_dir_profile becomes "/media/hdd/movie". commit() writes synchronously, so the
     * copy is stored before inflation reads it.
     */
    public static void storeProfileValue(Activity activity, String key, String defaultValue) {
        Preferences.init(activity);
        String newKey = key + "_profile";
        String old = Preferences.getInstance()
                .getString(key, defaultValue);
        Preferences.getInstance()
                .edit()
                .putString(newKey, old)
                .commit();
    }

    /**
     * Attaches the profile change listener to the "_profile" variant of a preference
     * and, if requested, shows its stored value as summary.
     */
    public static void bindProfilePreference(PreferenceFragment fragment, String name, boolean saveLocation) {
        // Only the suffixed key is looked up. If the screen's XML does not define it, nothing is
        // bound and no error occurs.
        Preference prefMovie = fragment.findPreference(name + "_profile");
        if (null != prefMovie) {
            // SettingsChangeListener receives the base name without the suffix, together with the
            // saveLocation flag unchanged.
            prefMovie.setOnPreferenceChangeListener(new SettingsChangeListener(name, saveLocation));
            // With saveLocation false, as the picon screen passes for the FTP password, the stored
            // value is never put into the summary.
            if (saveLocation)
                initSummary(prefMovie);
        }
    }

    /**
     * Installs summaryUpdater only when the preference has no change listener yet. A custom
     * listener set earlier in a fragment's onCreate wins, and this call then just logs the title
     * and leaves it in place. The order therefore matters: fragments wire their own listeners
     * first and call this afterwards. A null preference, meaning a key absent from the XML, is
     * ignored silently.
     */
    public static void attachSummaryListener(Preference pref) {
        if (pref != null && pref.getOnPreferenceChangeListener() == null) {
            pref.setOnPreferenceChangeListener(summaryUpdater);
            // Fills the summary from the stored value right away, so it is correct before the user
            // changes anything.
            initSummary(pref);
        } else if (pref != null) {
            AppController.log(new StringBuilder("Ignoring settings because already set: ").append(pref.getTitle()).toString(), false, false, false);

        }
    }

    /**
     * Reads the stored value as a String first. If the key holds another type, or updateSummary
     * fails on the string, the catch reads it again as a long with defaultLong as the fallback.
     * Any failure in that second read is swallowed, and the summary keeps whatever it had before.
     * A missing key yields "" in the first read.
     */
    public static void loadStoredSummary(Preference pref, Number defaultLong) {
        if (pref != null) {
            try {
                updateSummary(pref, PreferenceManager.getDefaultSharedPreferences(pref.getContext()).getString(pref.getKey(), ""));
            }
            catch (Exception e) {
                AppController.log(new StringBuilder("Wrong settings type: ").append(pref.getTitle()).toString(), false, false, false);
                try {
                    // Time values are stored as longs. getString then throws ClassCastException,
                    // and this branch hands updateSummary a Long, which its TimePreference case
                    // can format.
                    updateSummary(pref, PreferenceManager.getDefaultSharedPreferences(pref.getContext()).getLong(pref.getKey(), (Long) defaultLong));
                }
                catch (Exception e1) {
                }
            }
        }
    }

    /**
     * Chooses the summary text by preference type. A ListPreference shows the entry label that
     * matches the value. A TimePreference formats a Long of epoch milliseconds as a time. Any
     * other preference shows value.toString(). value must not be null, because toString is called
     * on it first.
     */
    public static void updateSummary(Preference pref, Object value) {
        String stringValue = value.toString();
        final CharSequence charstringValue = stringValue;
        AppController.fixPreferenceDialog(pref);

        if (pref instanceof ListPreference) {
            // For list preferences, look up the correct display value in
            // the preference's 'entries' list.
            ListPreference listPreference = (ListPreference) pref;
            // findIndexOfValue returns -1 when the value is not among the entry values, and the
            // raw value is then shown instead of a label. Example: with values {"0","1"} and
            // entries {"Off","On"}, "1" gives index 1 and shows "On", while "7" gives -1 and shows
            // "7".
            int index = listPreference.findIndexOfValue(stringValue);

            // Set the summary to reflect the new value.
            pref.setSummary(index >= 0 ? listPreference.getEntries()[index] : charstringValue);

        } else if (pref instanceof TimePreference) {
            // The cast needs a Long here, so a String value from the first read in
            // loadStoredSummary throws and sends the caller into its long fallback. The time is
            // rendered with DatabaseHelper.getTimeFormat() in the default calendar's zone.
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis((Long) value);
            pref.setSummary(DatabaseHelper.getTimeFormat().format(cal.getTime()));
        } else {
            // Free-text values, including an empty string for an unset key, are shown exactly as
            // they are.
            pref.setSummary(charstringValue);
        }
    }

    @Override
    public void attachBaseContext(Context newBase) {
        // Every resource lookup in this activity goes through the context that
        // AppController.updateLanguage returns for the base context.
        super.attachBaseContext(AppController.updateLanguage(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // registerCallbacks applies the app theme and the settings theme. It runs before
        // super.onCreate, so the themes are already set when the base class builds its views.
        registerCallbacks();
        super.onCreate(savedInstanceState);
        // The support action bar can be absent, which is why there is a null check. When it
        // exists, it shows the up arrow.
        final ActionBar actionBar = getDelegate().getSupportActionBar();
        if (actionBar != null)
            actionBar.setDisplayHomeAsUpEnabled(true);

        DateFormatter dateFormat = AppController.timeFormat;

        // From API 21 on, the translucent status flag is cleared and the window is made to draw
        // the system bar backgrounds, so the theme's status bar colour is applied.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
        active = true;
    }

    /**
     * This method stops fragment injection in malicious applications.
     * Make sure to deny any unknown fragments here.
     */
    @Override
    public boolean isValidFragment(String fragmentName) {
        // Returns true only for the plain PreferenceFragment and the fragment classes nested in
        // this activity. PreferenceActivity refuses any other name, including one supplied in an
        // intent extra. A newly added fragment class must also be listed here, or opening its
        // header fails.
        return PreferenceFragment.class.getName().equals(fragmentName)
                || EpgPreferenceFragment.class.getName().equals(fragmentName)
                || TimelinePreferenceFragment.class.getName().equals(fragmentName)
                || MagazinePreferenceFragment.class.getName().equals(fragmentName)
                || ConnectionProfilesPreferenceFragment.class.getName().equals(fragmentName)
                || ProfilesPreferenceFragment.class.getName().equals(fragmentName)
                || TimerPreferenceFragment.class.getName().equals(fragmentName)
                || MoviePreferenceFragment.class.getName().equals(fragmentName)
                || MiscPreferenceFragment.class.getName().equals(fragmentName)
                || AdminPreferenceFragment.class.getName().equals(fragmentName)
                || PiconPreferenceFragment.class.getName().equals(fragmentName)
                || DataUpdatePreferenceFragment.class.getName().equals(fragmentName)
                || DecoderPreferenceFragment.class.getName().equals(fragmentName)
                || ChromecastPreferenceFragment.class.getName().equals(fragmentName)
                || AudioPreferenceFragment.class.getName().equals(fragmentName);
    }

    /**
     * Activity that the profile, stream, picon and setup buttons start. Fragments reach it by
     * casting getActivity(), so overriding this method changes the target of all of those buttons
     * at once.
     */
    public Class<?> getWizardClass() {
        return WizardActivityMaterial.class;
    }

    /**
     * Runs from onCreate and again from onResume. The order is the general app theme first, then
     * the settings-specific theme.
     */
    public void registerCallbacks() {
        AppController.getInstance(this).applyTheme(this);
        AppController.getInstance(this).applySettingsTheme(this);
    }

    @Override
    public void onBackPressed() {
        // Fragments set currentTitle only when they are created. After the base class has handled
        // back, the title is therefore reset by hand to the top-level settings title.
        super.onBackPressed();
        isTaskRoot();
        currentTitle = getString(R.string.menu_settings);
        setTitle(currentTitle);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Objects.toString(data);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public boolean onIsMultiPane() {
        // Shows two panes only on xlarge screens. The size bits are masked out of screenLayout and
        // compared, which works because the size constants rise from small through normal and
        // large to xlarge.
        return (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        try {
            // On xlarge screens the headers and a fragment share one window, so the general
            // settings title is always used there. Otherwise the last fragment's title is kept,
            // with the same general title as the fallback when none has been set yet.
            if (currentTitle == null || (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE)
                currentTitle = getString(R.string.menu_settings);

            // The toolbar's parent is found by walking three levels up from the framework list
            // view, which requires that nesting and a LinearLayout at the top. A different layout
            // makes a getParent() or the cast throw, and the catch below only logs it, leaving the
            // screen without a toolbar.
            LinearLayout root = (LinearLayout) findViewById(android.R.id.list).getParent().getParent().getParent();
            Toolbar bar = (Toolbar) LayoutInflater.from(this).inflate(R.layout.toolbar, root, false);
            root.addView(bar, 0); // insert at top
            // The navigation icon behaves exactly like the back key, so it also resets the title.
            bar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });

            bar.setTitle(currentTitle);
            bar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        } catch (Exception e) {
            AppController.logException("Exception onPostCreate", e);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Runs on every pause, including when a fragment starts a wizard, a dialog activity or a
        // document picker, not only when settings are left. It calls saveLocations with no value
        // and the tag VIEWSETTINGS_CHANGED.
        AppController.getInstance(getApplicationContext()).saveLocations(null, "VIEWSETTINGS_CHANGED");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the shared flag, even if another instance of this activity is still alive.
        active = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplies the themes on every return to the screen and marks the activity active again.
        registerCallbacks();
        active = true;
    }

    @Override
    public void onBuildHeaders(List<PreferenceActivity.Header> target) {
        super.onBuildHeaders(target);
    }

    /**
     * EPG screen. A change to radio bouquets or to the service limit queues a BouquetUpdateTask2.
     * Prime time and the prime-only overview flag are stored explicitly and reported with the tag
     * TIME_DATALIST_CHANGED.
     */
    public static final class EpgPreferenceFragment extends PreferenceFragment {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_epg);
            // Without this call the fragment would not receive onOptionsItemSelected for the home
            // item; the same holds for every fragment in this activity.
            setHasOptionsMenu(true);

            // Sets the shared title that the activity shows in its toolbar.
            currentTitle = getString(R.string.EPG);

            Preference checkRadioBq = (Preference) findPreference("check_radio_bq");

            if (checkRadioBq != null) {
                checkRadioBq.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        // Any change, on or off, queues a bouquet update, because the new value is
                        // not inspected. Returning true lets the checkbox persist its state.
                        TaskManager.getInstance(getActivity()).addTask(new BouquetUpdateTask2("Service Bouquet Update", 5, false));
                        return true;
                    }
                });
            }

            Preference maxServices = (Preference) findPreference("max_services");
            if (maxServices != null) {
                AppController.fixPreferenceDialog(maxServices);
                maxServices.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        // On old-version installs a premium dialog is shown, and returning false
                        // refuses the change, so the stored limit stays as it was.
                        if (AppController.getInstance(getActivity()).isOldVersion()) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), AppController.getInstance(getActivity()).getDialogTheme());
                            builder.setTitle(R.string.only_premium_title);
                            builder.setMessage(R.string.premium_limit_msg);
                            builder.setPositiveButton(R.string.close, null);
                            builder.create().show();
                            return false;
                        } else {
                            try {
                                // A value that does not parse, or is below 1, resets the stored
                                // count to "1000". The listener then returns false, so the entered
                                // value is rejected by the preference itself.
                                int maxS = Integer.parseInt((String) newValue);
                                if (maxS < 1) {
                                    Preferences.getInstance().setString("max_services", "1000");
                                    return false;
                                }
                                // An update is queued only when the text differs from the stored
                                // value, so entering the same number again saves without a reload.
                                // Example: with "1000" stored, entering "500" queues a bouquet
                                // update and returns true.
                                String currentValue = Preferences.getInstance().getString("max_services", "1000");
                                if (newValue != null && !newValue.equals(currentValue)) {
                                    BouquetUpdateTask2 bt2 = new BouquetUpdateTask2("Bouquet update", 2, false);
                                    TaskManager.getInstance(getActivity()).addTask(bt2);
                                }
                            } catch (Exception e) {
                                Preferences.getInstance().setString("max_services", "1000");
                                return false;
                            }
                            return true;
                        }
                    }
                });
            }

            Preference nicerList = (Preference) findPreference("prime_time");
            if (nicerList != null) {
                AppController.fixPreferenceDialog(nicerList);
                nicerList.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        // The cast requires the picker to deliver a Long. The value is written
                        // through Preferences before true is returned, and the framework then
                        // persists the same value.
                        Preferences.init(getActivity()).setLong("prime_time", (Long) newValue);
                        AppController.getInstance(getActivity()).saveLocations(newValue, "TIME_DATALIST_CHANGED");
                        updateSummary(preference, newValue);
                        return true;
                    }
                });

                // A stored value of 0 means no prime time has been set yet. The default is then
                // today's date at 20:15:00.000 in the device time zone.
                long defaultValue = Preferences.init(getActivity()).getLong("prime_time", 0L);

                if (defaultValue == 0L) {
                    GregorianCalendar gc = new GregorianCalendar();
                    gc.set(GregorianCalendar.MINUTE, 15);
                    gc.set(GregorianCalendar.SECOND, 0);
                    gc.set(GregorianCalendar.MILLISECOND, 0);
                    gc.set(GregorianCalendar.HOUR_OF_DAY, 20);
                    defaultValue = gc.getTimeInMillis();
                }
                // If this is a TimePreference, both a missing key and a long-typed key reach the
                // fallback read. A missing key gives "", which fails the Long cast in
                // updateSummary, and a long key makes getString throw. Either way the summary
                // shows the stored time or, failing that, 20:15.
                loadStoredSummary(nicerList, defaultValue);
            }

            Preference prime = findPreference("check_overview_onlyprime");
            if (prime != null) {
                prime.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        // Stores the flag before returning, then passes the new Boolean with the
                        // same tag that prime time uses.
                        Preferences.init(getActivity()).setBoolean("check_overview_onlyprime", ((Boolean) newValue).booleanValue());
                        AppController.getInstance(getActivity()).saveLocations(newValue, "TIME_DATALIST_CHANGED");
                        return true;
                    }
                });
            }

            // Both keys already have their own listeners from above, so these calls only log that
            // they were skipped.
            attachSummaryListener(findPreference("max_services"));
            attachSummaryListener(findPreference("prime_time"));
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            int id = item.getItemId();
            // The up arrow starts a fresh SettingsActivity instead of popping the fragment; every
            // other menu item gets the default handling.
            if (id == android.R.id.home) {
                startActivity(new Intent(getActivity(), SettingsActivity.class));
                return true;
            }
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Magazine screen. Its three keys only need their summaries kept current; nothing else reacts
     * to their values here.
     */
    public static final class MagazinePreferenceFragment extends PreferenceFragment {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_magazine);
            setHasOptionsMenu(true);

            currentTitle = getString(R.string.magazine);

            // Each key gets summaryUpdater unless the XML already gave it a change listener, and
            // keys absent from the XML are skipped.
            attachSummaryListener(findPreference("magazine_font"));
            attachSummaryListener(findPreference("magazine_height"));
            attachSummaryListener(findPreference("magazine_width"));
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            int id = item.getItemId();
            if (id == android.R.id.home) {
                startActivity(new Intent(getActivity(), SettingsActivity.class));
                return true;
            }
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Timeline screen. Font and height changes are parsed to integers and passed to saveLocations
     * with their own tags, and the description flag is passed on unchanged.
     */
    public static final class TimelinePreferenceFragment extends PreferenceFragment {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_timeline);
            setHasOptionsMenu(true);

            currentTitle = getString(R.string.timeline);

            Preference timeline_font = (Preference) findPreference("timeline_font");
            if (timeline_font != null) {
                timeline_font.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        // The list delivers a String, and Integer.valueOf requires the entry
                        // values to be numeric strings. The summary is updated here by hand,
                        // because attachSummaryListener later skips this key.
                        AppController.getInstance(getActivity()).saveLocations(Integer.valueOf((String) newValue), "TIMELINE_FONT_CHANGED");
                        updateSummary(preference, newValue);
                        return true;
                    }
                });
                // Entry values of a list are strings, so the first read in loadStoredSummary
                // normally succeeds and the long fallback is not used.
                loadStoredSummary(timeline_font, 0);
            }

            Preference timeline_height = (Preference) findPreference("timeline_height");
            if (timeline_height != null) {
                timeline_height.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        AppController.getInstance(getActivity()).saveLocations(Integer.valueOf((String) newValue), "TIMELINE_HEIGHT_CHANGED");
                        updateSummary(preference, newValue);
                        return true;
                    }
                });
                loadStoredSummary(timeline_height, 0);
            }

            Preference timeline_desc = (Preference) findPreference("timeline_desc");
            if (timeline_desc != null) {
                timeline_desc.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        // The raw new value is passed on unconverted with
                        // TIMELINE_SETTINGS_CHANGED, and no summary is touched.
                        AppController.getInstance(getActivity()).saveLocations(newValue, "TIMELINE_SETTINGS_CHANGED");
                        return true;
                    }
                });
            }

            // timeline_height and timeline_font already have listeners, so of these three only
            // eventpopup_click can receive summaryUpdater.
            attachSummaryListener(findPreference("timeline_height"));
            attachSummaryListener(findPreference("timeline_font"));
            attachSummaryListener(findPreference("eventpopup_click"));
            AppController.fixPreferenceDialog(findPreference("timeline_font"));
            AppController.fixPreferenceDialog(findPreference("timeline_height"));

            AppController.fixPreferenceDialog(findPreference("eventpopup_click"));
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            int id = item.getItemId();
            if (id == android.R.id.home) {
                startActivity(new Intent(getActivity(), SettingsActivity.class));
                return true;
            }
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Connection profiles screen with buttons to create, edit and delete profiles. Profiles are
     * stored as two parallel comma-joined strings: profile_list holds the names and profile_keys
     * the ids. Their positions must stay aligned. Position 0 is the default profile, which can
     * never be deleted here.
     */
    public static class ConnectionProfilesPreferenceFragment extends PreferenceFragment {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_profiles);
            setHasOptionsMenu(true);

            currentTitle = getString(R.string.pref_connectionprofiles);

            // findPreference is used without a null check here and for the other two buttons, so
            // the XML must define all three keys.
            Preference new_profile = (Preference) findPreference("button_profile_new");
            new_profile.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    if (AppController.getInstance(getActivity()).isOldVersion()) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), AppController.getInstance(getActivity()).getDialogTheme());
                        builder.setTitle(R.string.only_premium_title);
                        builder.setMessage(R.string.only_premium_msg);
                        builder.setPositiveButton(R.string.close, null);
                        Dialog dialog = builder.create();
                        try {
                            dialog.show();
                        } catch (Exception e) {
                        }
                        return true;
                    } else {
                        // All queued tasks are cancelled before the wizard starts in new-profile
                        // mode.
                        TaskManager.getInstance(getActivity()).cancelAll();
                        Intent wizardIntent = new Intent(getActivity(), ((SettingsActivity) getActivity()).getWizardClass());
                        wizardIntent.putExtra("Settings", true);
                        wizardIntent.putExtra("ProfileMode", true);
                        wizardIntent.putExtra("NewProfile", true);
                        // ProfileID is the number of existing profiles. With two profiles, for
                        // example, the wizard is told to create profile 2.
                        wizardIntent.putExtra("ProfileID", Preferences.init(getActivity()).getProfileList(false).size());

                        startActivity(wizardIntent);
                        return true;
                    }
                }
            });

            Preference edit_profile = (Preference) findPreference("button_profile_edit");
            edit_profile.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Names are listed in profile_list order, so the position that is clicked maps
                    // back to an id through getProfileIdAt. Any exception while building or
                    // showing the dialog is swallowed, and the click still counts as handled.
                    final ArrayList<String> profiles = Preferences.init(getActivity()).getProfileList(false);

                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), AppController.getInstance(getActivity()).getDialogTheme());
                    builder.setTitle(R.string.choose_profile_edit);

                    // Set the list of items
                    try {
                        builder.setItems(profiles.toArray(new CharSequence[0]), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                TaskManager.getInstance(getActivity()).cancelAll();

                                Intent wizardIntent = new Intent(getActivity(), ((SettingsActivity) getActivity()).getWizardClass());
                                wizardIntent.putExtra("Settings", true);
                                wizardIntent.putExtra("NewProfile", false);
                                wizardIntent.putExtra("ProfileMode", true);
                                wizardIntent.putExtra("ProfileID", Preferences.init(getActivity()).getProfileIdAt(which));

                                startActivity(wizardIntent);
                            }
                        });

                        // Add a cancel button
                        builder.setPositiveButton(R.string.cancel, null);

                        builder.create().show();
                    } catch (Exception e) {
                    }

                    return true;
                }
            });


            Preference delete_profile = (Preference) findPreference("button_profile_delete");
            delete_profile.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    final ArrayList<String> profiles = Preferences.init(getActivity()).getProfileList(false);

                    // When only one profile is left, only a message is shown and nothing is
                    // deleted.
                    if (profiles.size() == 1) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), AppController.getInstance(getActivity()).getDialogTheme());
                        builder.setTitle(R.string.cannot_delete_profile);
                        builder.setMessage(R.string.cannot_delete_profile_msg);
                        builder.setPositiveButton(R.string.close, null);
                        Dialog dialog = builder.create();
                        try {
                            dialog.show();
                        } catch (Exception e) {
                        }
                    } else {

                        // The list shown for deletion leaves out position 0, so it contains only
                        // profiles that may be removed.
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), AppController.getInstance(getActivity()).getDialogTheme());
                        builder.setTitle(R.string.choose_delete_profile);

                        // Remove the default profile
                        profiles.remove(0);

                        // Set the list of items
                        builder.setItems(profiles.toArray(new CharSequence[0]), new DialogInterface.OnClickListener() {
                            // Because the default profile was left out of the shown list, shown
                            // position which corresponds to stored position which + 1. Tapping the
                            // first entry, for example, selects stored position 1.
                            @Override
                            public void onClick(DialogInterface dialog, final int which) {
                                //  Confirmation Dialog
                                final int profileId = Preferences.init(getActivity()).getProfileIdAt(which + 1);
                                final String profileName = Preferences.init(getActivity()).getProfileName(profileId);
                                // Whether the profile is active is read before it is deleted, so
                                // that the active index can be reset afterwards.
                                final boolean isActive = Preferences.init(getActivity()).activeProfile == profileId;

                                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), AppController.getInstance(getActivity()).getDialogTheme());
                                builder.setTitle(R.string.delete_profile);
                                builder.setMessage(MessageFormat.format(getString(R.string.delete_profile_question), profileName));

                                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog1, int which1) {
                                        // Delete the profile from settings
                                        Preferences prefs = Preferences.init(getActivity());
                                        // Finds the profile's position by comparing its id, as a
                                        // string, with each entry of profile_keys. That same
                                        // position is then removed from both the name list and the
                                        // key list, so the two stay aligned. If the id is not
                                        // found, nothing is written.
                                        int index = 0;
                                        for (String key : (ArrayList<String>) prefs.getProfileKeys()) {
                                            if (!("" + profileId).equals(key)) {
                                                index++;
                                                continue;
                                            }
                                            ArrayList<String> names = prefs.getProfileList(false);
                                            ArrayList<String> keys = prefs.getProfileKeys();
                                            keys.remove(index);
                                            names.remove(index);
                                            // Rejoins each list with commas, starting the builder
                                            // with the first element so that no leading comma
                                            // appears. Example: names [Home, Work, Office] with
                                            // Work removed become "Home,Office".
                                            StringBuilder nameList = new StringBuilder();
                                            StringBuilder keyList = new StringBuilder();
                                            for (String name : names) {
                                                if (nameList.length() == 0) {
                                                    nameList = new StringBuilder(name);
                                                    continue;
                                                }
                                                nameList.append(",");
                                                nameList.append(name);
                                            }
                                            for (String profileKey : keys) {
                                                if (keyList.length() == 0) {
                                                    keyList = new StringBuilder(profileKey);
                                                    continue;
                                                }
                                                keyList.append(",");
                                                keyList.append(profileKey);
                                            }
                                            // commit() writes both strings synchronously, so the
                                            // new lists are stored before PROFILE_LIST_CHANGED is
                                            // sent below.
                                            SharedPreferences.Editor editor = Preferences.getInstance().edit();
                                            editor.putString("profile_list", nameList.toString());
                                            editor.putString("profile_keys", keyList.toString());
                                            editor.commit();
                                            break;
                                        }
                                        AppController.log("Profile delete: " + profileId, false, false, false);
                                        // The change is reported even when no key matched the id.
                                        AppController.getInstance(prefs.context).saveLocations(null, "PROFILE_LIST_CHANGED");

                                        // Delete data in epg belonging to the profile
                                        TaskManager.getInstance(getActivity()).cancelAll();
                                        // After all tasks are cancelled, the profile's rows are
                                        // removed from the events, movies and timer tables inside
                                        // one transaction. Movies use a where clause built with
                                        // the third flag set. Calling setTransactionSuccessful
                                        // before endTransaction commits all three deletes
                                        // together.
                                        DatabaseHelper db = AppController.getInstance(getActivity()).database;
                                        AppController.log("Database delete EPG data for profile " + profileId, false, false, false);
                                        db.database.beginTransactionNonExclusive();
                                        db.database.delete("events", DatabaseHelper.getProfileWhereClause(profileId, false, false), null);
                                        db.database.delete("movies", DatabaseHelper.getProfileWhereClause(profileId, false, true), null);
                                        db.database.delete("timer", DatabaseHelper.getProfileWhereClause(profileId, false, false), null);
                                        db.database.setTransactionSuccessful();
                                        db.database.endTransaction();
                                        AppController.log("Database delete EPG data finished for profile " + profileId, false, false, false);

                                        Toast toast = Toast.makeText(getActivity(), getString(R.string.deleted_profile) + " " + profileName, Toast.LENGTH_LONG);
                                        try {
                                            toast.show();
                                        } catch (Exception e) {
                                        }

                                        // If the deleted profile was the active one, the first
                                        // profile becomes active.
                                        if (isActive)
                                            Preferences.init(getActivity()).setActiveProfileIndex(0);
                                    }
                                });
                                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog1, int which1) {
                                        // User cancelled the dialog
                                    }
                                });

                                Dialog dialog1 = builder.create();
                                try {
                                    dialog1.show();
                                } catch (Exception e) {
                                }
                            }
                        });

                        // Add a cancel button
                        builder.setPositiveButton(R.string.cancel, null);

                        builder.create().show();
                    }
                    return true;
                }
            });

        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            int id = item.getItemId();
            if (id == android.R.id.home) {
                startActivity(new Intent(getActivity(), SettingsActivity.class));
                return true;
            }
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Inflates the same pref_profiles XML as the connection profiles fragment, but attaches no
     * button listeners and leaves currentTitle as it was.
     */
    public static final class ProfilesPreferenceFragment extends PreferenceFragment {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_profiles);

            setHasOptionsMenu(true);
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            int id = item.getItemId();
            if (id == android.R.id.home) {
                startActivity(new Intent(getActivity(), SettingsActivity.class));
                return true;
            }
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Timer screen. It handles the VPS switch and button, a default recording location picked from
     * the receiver's location list, and the autotimer flag.
     */
    public static final class TimerPreferenceFragment extends PreferenceFragment {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_timer);
            setHasOptionsMenu(true);

            currentTitle = getString(R.string.tab_timer);

            Preference checkVPS = (Preference) findPreference("check_timer_vps");

            if (checkVPS != null) {
                checkVPS.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        // Turning VPS on opens the VPS services dialog, while turning it off only
                        // saves the flag. In both cases true lets the checkbox persist its state.
                        boolean checked = (Boolean) newValue;
                        if (checked) {
                            VpsDialog dia = new VpsDialog();
                            dia.activity = getActivity();
                            try {
                                dia.show(getFragmentManager(), "fragment_vps_dialog");
                            } catch (Exception e) {
                            }
                        }

                        return true;
                    }
                });
            }

            Preference vpsServices = (Preference) findPreference("button_vps_services");

            if (vpsServices != null) {
                vpsServices.setOnPreferenceClickListener(new OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        // Opens the same dialog as enabling VPS does, whatever the checkbox state
                        // is.
                        VpsDialog dia = new VpsDialog();
                        dia.activity = getActivity();
                        try {
                            dia.show(getFragmentManager(), "fragment_vps_dialog");
                        } catch (Exception e) {
                        }
                        return true;
                    }
                });
            }

            Preference location = (Preference) findPreference("default_movie_location");

            if (location != null) {
                final String[] choices;
                // The choices are built once, when the fragment is created. Index 0 is the
                // localized default entry, followed by each location name, so n locations give n +
                // 1 choices.
                LocationList ll = AppController.getInstance(this.getActivity()).getLocations(null, true, false);
                choices = new String[ll.names.size() + 1];
                choices[0] = getActivity().getString(R.string.location_default);
                int c = 1;
                for (String name : ll.names) {
                    choices[c] = name;
                    c++;
                }

                final Preference fLocation = location;
                location.setOnPreferenceClickListener(new OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {

                        String current = Preferences.getInstance().getString("default_movie_location", "");

                        int selected = 0;

                        // The stored name is matched against the choices to preselect it. An empty
                        // or unmatched name selects index 0, the default entry.
                        if (current != null && current.length() > 0) {
                            int tc = 0;
                            for (String choice : choices) {
                                if (current.equals(choice)) {
                                    selected = tc;
                                    break;
                                }
                                tc++;
                            }
                        }

                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), AppController.getInstance(getActivity()).getDialogTheme());
                        builder.setTitle(getString(R.string.default_location_timer_title));

                        builder.setNegativeButton(R.string.cancel, null); // dismiss
                        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Selection is already stored on click
                            }
                        });

                        // Each click is stored at once and the summary updated, before OK is
                        // pressed, so Cancel does not undo a click. Index 0 stores "" to mean the
                        // default location.
                        builder.setSingleChoiceItems(choices, selected, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int tc) {
                                if (tc == 0) {
                                    Preferences.getInstance().setString("default_movie_location", "");
                                    updateSummary(fLocation, "");
                                } else {
                                    Preferences.getInstance().setString("default_movie_location", choices[tc]);
                                    updateSummary(fLocation, choices[tc]);
                                }
                            }
                        });

                        Dialog dialog = builder.create();

                        try {
                            dialog.show();
                        } catch (Exception e) {
                        }

                        return true;
                    }
                });
            }

            // The location variable is reused here for the autotimer checkbox.
            location = (Preference) findPreference("check_autotimer");

            if (location != null) {
                location.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        // The flag is stored before AUTOTIMER_USE_CHANGED is sent, rather than
                        // relying on the framework, which persists the value only after true is
                        // returned.
                        Preferences.init(getActivity()).setBoolean("check_autotimer", ((Boolean) newValue).booleanValue());
                        AppController.getInstance(getActivity()).saveLocations(null, "AUTOTIMER_USE_CHANGED");
                        return true;
                    }
                });
            }

            AppController.fixPreferenceDialog(findPreference("timer_before"));
            AppController.fixPreferenceDialog(findPreference("timer_after"));

            // timer_before and timer_after have no listeners of their own, so they receive
            // summaryUpdater here.
            attachSummaryListener(findPreference("timer_before"));
            attachSummaryListener(findPreference("timer_after"));
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            int id = item.getItemId();
            if (id == android.R.id.home) {
                startActivity(new Intent(getActivity(), SettingsActivity.class));
                return true;
            }
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Movie screen. Movie and trash directories are profile values, and there are options for
     * high-quality covers and automatic directory updates, plus buttons whose click handling lives
     * in separate listener classes.
     */
    public static class MoviePreferenceFragment extends PreferenceFragment {
        public static final int defaultMode = 0;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // Both directory values are copied to their _profile keys before inflation. Only the
            // trash directory is bound through bindProfilePreference; the movie directory gets its
            // own listener below.
            storeProfileValue(getActivity(), "edittext_movie_dir", "/media/hdd/movie");
            storeProfileValue(getActivity(), "edittext_trash_dir", "/media/hdd/movie/.Trash");
            addPreferencesFromResource(R.xml.pref_movie);
            bindProfilePreference(this, "edittext_trash_dir", true);
            setHasOptionsMenu(true);

            currentTitle = getString(R.string.tab_movies2);

            Preference movieDir = (Preference) findPreference("edittext_movie_dir_profile");
            if (movieDir != null) {
                movieDir.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        // The edited value is copied back to the base key, a location refresh task
                        // is queued, and the summary is updated.
                        Preferences.getInstance().setString("edittext_movie_dir", (String) newValue);
                        TaskManager.getInstance(getActivity()).addTask(new FtpLocationTask("Location Update", null, false, false));
                        updateSummary(preference, newValue);
                        return true;
                    }
                });

                // The directory is a text value, so the string read succeeds and 0 is never used.
                loadStoredSummary(movieDir, 0);
            }

            Preference check = (Preference) findPreference("check_use_cover_hq");
            if (check != null) {
                check.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(final Preference preference, Object newValue) {
                        boolean val = ((Boolean) newValue).booleanValue();

                        // Enabling high-quality covers asks for confirmation: Yes clears the
                        // stored covers and queues a CoverUpdateTask, No unticks the box. The
                        // listener returns true before the user answers, so the checked state is
                        // saved first and only No reverts it.
                        if (val) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), AppController.getInstance(getActivity()).getDialogTheme());
                            builder.setTitle(R.string.coverupdate_title);
                            builder.setMessage(R.string.coverupdate_msg);
                            builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog1, int which1) {
                                    AppController.getInstance(getActivity()).database.clearCovers();
                                    TaskManager.getInstance(getActivity()).addTask(new CoverUpdateTask());
                                }
                            });
                            builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog1, int which1) {
                                    // Keep the normal covers
                                    ((TwoStatePreference) preference).setChecked(false);
                                }
                            });

                            Dialog dialog1 = builder.create();
                            try {
                                dialog1.show();
                            } catch (Exception e) {
                            }

                        } else {
                            // Turning the option off deletes every row of the cover table, since
                            // the where clause is null, and then reports MOVIE_DATA_AVAILABLE.
                            AppController.getInstance(getActivity()).database.database.delete("cover", null, null);
                            AppController.getInstance(getActivity()).saveLocations(null, "MOVIE_DATA_AVAILABLE");
                        }
                        return true;
                    }
                });
            }

            check = (Preference) findPreference("check_autoupdatedirs");
            if (check != null) {
                check.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        boolean val = ((Boolean) newValue).booleanValue();
                        if (val) {
                            // Enabling shows an informational notice, posted through
                            // runOnUiThread; the change is accepted whatever the notice shows, and
                            // turning the option off shows nothing.
                            final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), AppController.getInstance(getActivity()).getDialogTheme2());
                            builder.setTitle(R.string.autoupdate_dirs);
                            builder.setMessage(R.string.autoupdate_dirs_msg);

                            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Only informs the user
                                }
                            });
                            try {
                                Runnable displayRunnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        builder.create().show();
                                    }
                                };
                                getActivity().runOnUiThread(displayRunnable);
                            } catch (Exception e) {
                                AppController.logException("Exception", e);
                            }
                        }
                        return true;
                    }
                });
            }

            // The check variable is reused for three buttons, each given a listener class built
            // with this fragment.
            check = (Preference) findPreference("button_edit_tags");
            if (check != null) {
                check.setOnPreferenceClickListener(new EditorDialogClickListener(this));
            }

            check = (Preference) findPreference("movie_update");

            if (check != null) {
                check.setOnPreferenceClickListener(new MovieUpdateClickListener(this));
            }

            check = (Preference) findPreference("button_recording_paths");
            if (check != null) {
                check.setOnPreferenceClickListener(new RecordingPathClickListener(this));
            }

            // edittext_movie_dir_profile already has its listener, so summaryUpdater goes only to
            // those of these keys that have none.
            attachSummaryListener(findPreference("edittext_movie_dir_profile"));
            attachSummaryListener(findPreference("edittext_trash_dir_profile"));
            attachSummaryListener(findPreference("movie_sort"));
            attachSummaryListener(findPreference("movie_freespace"));
            attachSummaryListener(findPreference("movie_skip_short"));
            attachSummaryListener(findPreference("movie_skip_long"));
            AppController.fixPreferenceDialog(findPreference("edittext_movie_dir"));
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            int id = item.getItemId();
            if (id == android.R.id.home) {
                startActivity(new Intent(getActivity(), SettingsActivity.class));
                return true;
            }
            return super.onOptionsItemSelected(item);
        }
    }

    public static class AudioPreferenceFragment extends PreferenceFragment {

        /**
         * Converts integers to decimal strings for use as entry values, keeping their order.
         * Example: [0, 50, -100] gives {"0", "50", "-100"}.
         */
        public static CharSequence[] toCharSequenceArray(ArrayList<Integer> initArray) {
            ArrayList<String> protoArray = new ArrayList<String>();
            for (Integer s : initArray) {
                protoArray.add("" + s);
            }

            return protoArray.toArray(new CharSequence[0]);
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            try {
                // Stores an int-typed resampler value again as its decimal string before the list
                // preference is inflated. -999 is only the default passed to the read; when it
                // comes back, nothing is changed. If the read throws, the catch also leaves the
                // key untouched.
                Integer resampler = Preferences.getInstance().getInt(-999, "resampler");

                if (resampler != -999) {
                    Preferences.getInstance().remove("resampler");
                    Preferences.getInstance().setString("resampler", "" + resampler);
                }
            } catch (Exception e) {
            }

            addPreferencesFromResource(R.xml.pref_audio);
            setHasOptionsMenu(true);
            currentTitle = getString(R.string.tab_audio);

            Preference audio_delay = (Preference) findPreference("audio_delay_global");

            if (audio_delay != null) {
                // The cast requires the XML to declare this key as a CustomListPreferenceCompat.
                // Labels come from getDelayStrings and values from getDelayValues, so the two must
                // have the same length and order for each label to map to its value.
                final CustomListPreferenceCompat flist = (CustomListPreferenceCompat) audio_delay;
                ArrayList<String> list = new ArrayList<String>(AppController.getInstance(this.getActivity()).getDelayStrings());
                flist.setEntries(list.toArray(new CharSequence[0]));
                flist.setEntryValues(toCharSequenceArray(AppController.getInstance(this.getActivity()).getDelayValues()));
            }

            audio_delay = (Preference) findPreference("audio_delay_ac3");

            if (audio_delay != null) {
                final CustomListPreferenceCompat flist = (CustomListPreferenceCompat) audio_delay;
                ArrayList<String> list = new ArrayList<String>(AppController.getInstance(this.getActivity()).getDelayStrings());
                flist.setEntries(list.toArray(new CharSequence[0]));
                flist.setEntryValues(toCharSequenceArray(AppController.getInstance(this.getActivity()).getDelayValues()));
            }

            // None of these keys has a listener set in this fragment, so each one present in the
            // XML receives summaryUpdater.
            attachSummaryListener(findPreference("default_vol"));
            attachSummaryListener(findPreference("default_audio"));
            attachSummaryListener(findPreference("default_subtitles"));
            attachSummaryListener(findPreference("subtitle_size"));
            attachSummaryListener(findPreference("audio_device"));
            attachSummaryListener(findPreference("resampler"));
            attachSummaryListener(findPreference("audio_delay_global"));
            attachSummaryListener(findPreference("audio_delay_ac3"));
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            int id = item.getItemId();
            if (id == android.R.id.home) {
                startActivity(new Intent(getActivity(), SettingsActivity.class));
                return true;
            }
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Cast devices screen, with a switch, a button that forgets stored devices and a button for
     * the TV wizard.
     */
    public static class ChromecastPreferenceFragment extends PreferenceFragment {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_chromecast);
            setHasOptionsMenu(true);

            currentTitle = getString(R.string.tab_chromecast);

            // Used without null checks, so the XML must contain both use_chromecast and
            // button_delete_tv. A click sends INVALIDATE_OPTIONS_MENU and returns true.
            Preference castlist = (Preference) findPreference("use_chromecast");

            castlist.setOnPreferenceClickListener(new OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    AppController.getInstance(getActivity()).saveLocations(null, "INVALIDATE_OPTIONS_MENU");
                    return true;
                }
            });

            Preference castDel = (Preference) findPreference("button_delete_tv");

            castDel.setOnPreferenceClickListener(new OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), AppController.getInstance(getActivity()).getDialogTheme());
                    builder.setTitle(R.string.delete_cast_devices_title);
                    builder.setMessage(R.string.delete_cast_devices_question);
                    builder.setNegativeButton(R.string.no, null);
                    // Yes removes the three stored device keys, and No only closes the dialog.
                    builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog1, int which1) {
                            // Delete devices
                            Preferences.init(getActivity()).remove("DEVICES");
                            Preferences.init(getActivity()).remove("DEVICES_INSTALLED");
                            Preferences.init(getActivity()).remove("DEVICES_INSTALLED_NAMES");
                        }
                    });

                    Dialog dialog1 = builder.create();
                    try {
                        dialog1.show();
                    } catch (Exception e) {
                    }
                    return true;
                }
            });

            // Starts WizardActivityTV with the Settings extra; the admin screen wires the same key
            // the same way.
            Preference atv = (Preference) findPreference("button_androidtv");

            if (atv != null) {
                atv.setOnPreferenceClickListener(new OnPreferenceClickListener() {
                    @TargetApi(11)
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        Intent wizardIntent = new Intent(getActivity(), WizardActivityTV.class);
                        wizardIntent.putExtra("Settings", true);

                        startActivity(wizardIntent);
                        return true;
                    }
                });
            }
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            int id = item.getItemId();
            if (id == android.R.id.home) {
                startActivity(new Intent(getActivity(), SettingsActivity.class));
                return true;
            }
            return super.onOptionsItemSelected(item);
        }
    }

    public static class DecoderPreferenceFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // The screen's XML is chosen from the stored player. "EXO" loads the exo layout and
            // any other value the other decoder layout. When the player is unset, the fallback is
            // "EXO" if isVerboseActive and "Internal" otherwise.
            String lMode = Preferences.init(getActivity()).getString("global_player", AppController.getInstance(getActivity()).isVerboseActive() ? "EXO" : "Internal");

            if ("EXO".equals(lMode))
                addPreferencesFromResource(R.xml.pref_decoder_exo);
            else
                addPreferencesFromResource(R.xml.pref_decoder_vlc);

            setHasOptionsMenu(true);

            currentTitle = getString(R.string.tab_decoder);

            Preference player = (Preference) findPreference("global_player");

            if (player != null) {
                player.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        String lMode = Preferences.init(getActivity()).getString("global_player", AppController.getInstance(getActivity()).isVerboseActive() ? "EXO" : "Internal");

                        // Looks up the display label of the chosen value in the parallel
                        // pref_streaming arrays. If the value is not found, the label stays empty.
                        // Example: a value at position 2 picks labels[2].
                        String[] values = getResources().getStringArray(R.array.pref_streaming_value);
                        String[] labels = getResources().getStringArray(R.array.pref_streaming_label);
                        int c = 0;
                        String actLabel = "";

                        for (String val : values) {
                            if (val.equals(newValue)) {
                                actLabel = labels[c];
                                break;
                            }
                            c++;
                        }

                        final String label = actLabel;

                        // Check if value exists

                        if (!("Ask".equals(newValue) || "System".equals(newValue) || "Internal".equals(newValue) || "EXO".equals(newValue) || "SOFTWARE".equals(newValue))) {
                            // Values other than the five built-in modes are treated as package
                            // names. A package that is not installed is refused with a dialog
                            // showing its label, and false keeps the old player.
                            if (!AppController.getInstance(getActivity()).isPackageInstalled((String) newValue)) {
                                AppController.showNotInstalledDialog(getActivity(), label);
                                return false;
                            }
                        }

                        // A player change restarts this activity with its own class, because the
                        // XML was chosen from the old value in onCreate. The comparison is made
                        // against the value stored before this change.
                        if (!lMode.equals(newValue)) {
                            Objects.toString(newValue);
                            Intent intent = new Intent(getActivity(), getActivity().getClass());

                            startActivity(intent);
                            getActivity().finish();
                        }
                        initSummary(preference);
                        return true;
                    }
                });
                loadStoredSummary(player, 0);
            }

            player = (Preference) findPreference("zap_before");
            if (player != null) {
                // In setup mode, or when isVerboseActive, zap_before, check_always_zap and
                // button_stream are removed from the screen.
                if (AppController.setupMode || AppController.getInstance(getActivity()).isVerboseActive())
                    getPreferenceScreen().removePreference(player);
            }

            player = (Preference) findPreference("check_always_zap");
            if (player != null) {
                if (AppController.setupMode || AppController.getInstance(getActivity()).isVerboseActive())
                    getPreferenceScreen().removePreference(player);
            }

            player = (Preference) findPreference("button_stream");
            if (player != null) {
                if (AppController.setupMode || AppController.getInstance(getActivity()).isVerboseActive())
                    getPreferenceScreen().removePreference(player);
            }

            // The click listener is attached whenever button_stream was found, which is checked on
            // the variable after the removal step.
            if (player != null) {
                player.setOnPreferenceClickListener(new OnPreferenceClickListener() {

                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        // Fill list of profiles
                        final ArrayList<String> profiles = Preferences.init(getActivity()).getProfileList(false);

                        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity(), AppController.getInstance(getActivity()).getDialogTheme2());
                        builder.setTitle(R.string.choose_profile_edit);

                        // With a single profile the wizard opens directly for position 0 without
                        // showing a list; otherwise the user picks a profile first.
                        if (profiles.size() == 1) {
                            openStreamProfile(0);
                        } else {
                            // Set the list of items
                            builder.setItems(profiles.toArray(new CharSequence[0]), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    openStreamProfile(which);
                                }
                            });

                            // Add a cancel button
                            builder.setPositiveButton(R.string.cancel, null);

                            builder.create().show();
                        }

                        return true;
                    }

                    // Starts the wizard in stream mode for the profile at the given list position,
                    // converted to an id with getProfileIdAt.
                    private void openStreamProfile(int which) {
                        // Open wizard

                        Intent wizardIntent = new Intent(getActivity(), ((SettingsActivity) getActivity()).getWizardClass());
                        wizardIntent.putExtra("Settings", true);
                        wizardIntent.putExtra("NewProfile", false);
                        wizardIntent.putExtra("ProfileMode", true);
                        wizardIntent.putExtra("StreamMode", true);
                        wizardIntent.putExtra("ProfileID", Preferences.init(getActivity()).getProfileIdAt(which));

                        startActivity(wizardIntent);
                    }
                });
            }

            // Only those of these keys that exist in the chosen XML and have no listener receive
            // summaryUpdater.
            attachSummaryListener(findPreference("settings_chroma"));
            attachSummaryListener(findPreference("settings_deblocking"));
            attachSummaryListener(findPreference("opengl"));
            attachSummaryListener(findPreference("settings_mpeg2quality"));
            attachSummaryListener(findPreference("deinterlacing_mode"));
            attachSummaryListener(findPreference("settings_buffer"));
            attachSummaryListener(findPreference("settings_hardware"));
            attachSummaryListener(findPreference("autohide_time"));
            attachSummaryListener(findPreference("default_bright"));
            attachSummaryListener(findPreference("orientation"));
            attachSummaryListener(findPreference("aspect_ratio"));
            attachSummaryListener(findPreference("cast_quality"));
            attachSummaryListener(findPreference("m2hwnew"));
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            int id = item.getItemId();
            if (id == android.R.id.home) {
                startActivity(new Intent(getActivity(), SettingsActivity.class));
                return true;
            }
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Data update screen. A button opens the update dialog, and the interval and time changes are
     * reported with their own tags.
     */
    public static final class DataUpdatePreferenceFragment extends PreferenceFragment {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_dataupdate);
            setHasOptionsMenu(true);

            currentTitle = getString(R.string.dataupdate_title);

            Preference picons = (Preference) findPreference("edittext_dataupdate_content");
            if (picons != null) {
                picons.setOnPreferenceClickListener(new OnPreferenceClickListener() {
                    @TargetApi(11)
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        // Opens the update dialog flagged as an initial update. Returning false
                        // leaves the click to the default handling.
                        FragmentManager fm = getFragmentManager();
                        DataUpdateDialog dateTimePicker = new DataUpdateDialog();
                        dateTimePicker.activity = getActivity();
                        dateTimePicker.initialUpdate = true;
                        dateTimePicker.show(fm, "fragment_dataupdate_dialog");

                        return false;
                    }
                });
            }

            Preference update_interval = (Preference) findPreference("update_interval");
            if (update_interval != null) {
                AppController.fixPreferenceDialog(update_interval);
                update_interval.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        // fixPreferenceDialog runs again on each change as well as once at setup.
                        // The raw value is passed with ALARM_CHANGED_INTERVAL, and the summary is
                        // updated by hand because attachSummaryListener later skips this key.
                        AppController.fixPreferenceDialog(preference);
                        AppController.getInstance(getActivity()).saveLocations(newValue, "ALARM_CHANGED_INTERVAL");
                        updateSummary(preference, newValue);
                        return true;
                    }
                });
                loadStoredSummary(update_interval, 0);
            }

            // Same pattern as the interval, using the tag ALARM_CHANGED_TIME.
            Preference nicerList = (Preference) findPreference("update_time");
            if (nicerList != null) {
                AppController.fixPreferenceDialog(nicerList);
                nicerList.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        AppController.fixPreferenceDialog(preference);
                        AppController.getInstance(getActivity()).saveLocations(newValue, "ALARM_CHANGED_TIME");
                        updateSummary(preference, newValue);
                        return true;
                    }
                });

                loadStoredSummary(nicerList, 0);
            }

            // update_interval and update_time already have listeners, so only zap_before can
            // receive summaryUpdater, and only if this XML defines it.
            attachSummaryListener(findPreference("zap_before"));
            attachSummaryListener(findPreference("update_interval"));
            attachSummaryListener(findPreference("update_time"));

        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            int id = item.getItemId();
            if (id == android.R.id.home) {
                startActivity(new Intent(getActivity(), SettingsActivity.class));
                return true;
            }
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Picon screen. It holds the FTP access values for picon downloads, a picon switch, an update
     * button and a button that opens the wizard in picon mode.
     */
    public static class PiconPreferenceFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Five values are copied to _profile keys before inflation, with the FTP host
            // defaulting to the internal host. Each is then bound with SettingsChangeListener. The
            // password is bound with saveLocation false, so its value never appears as a summary.
            storeProfileValue(getActivity(), "edittext_picon_dir", "/usr/share/enigma2/picon");
            storeProfileValue(getActivity(), "edittext_user_ftp", "root");
            storeProfileValue(getActivity(), "edittext_password_ftp", "");
            storeProfileValue(getActivity(), "edittext_host_ftp", Preferences.init(this.getActivity()).getString("edittext_host_internal", ""));
            storeProfileValue(getActivity(), "edittext_portftp", "21");
            addPreferencesFromResource(R.xml.pref_picon);
            bindProfilePreference(this, "edittext_picon_dir", true);
            bindProfilePreference(this, "edittext_user_ftp", true);
            bindProfilePreference(this, "edittext_password_ftp", false);
            bindProfilePreference(this, "edittext_host_ftp", true);
            bindProfilePreference(this, "edittext_portftp", true);
            setHasOptionsMenu(true);

            currentTitle = getString(R.string.picons_title);

            Preference picons = findPreference("check_usepicons");

            if (picons != null) {
                picons.setOnPreferenceClickListener(new OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        // Every click on the picon switch sends PICON_DOWNLOADED and then
                        // VIEWSETTINGS_CHANGED. Returning false leaves the toggle itself to the
                        // default handling.
                        AppController.getInstance(getActivity()).saveLocations(null, "PICON_DOWNLOADED");
                        AppController.getInstance(getActivity()).saveLocations(null, "VIEWSETTINGS_CHANGED");
                        return false;
                    }
                });
            }

            picons = (Preference) findPreference("button_updatepicons");

            if (picons != null) {
                picons.setOnPreferenceClickListener(new OnPreferenceClickListener() {
                    @TargetApi(11)
                    @Override
                    public boolean onPreferenceClick(Preference preference) {

                        // Requesting an update first turns picon use on, if it was off.
                        if (!Preferences.init(getActivity()).getBoolean("check_usepicons", false))
                            Preferences.init(getActivity()).setBoolean("check_usepicons", true);

                        // There are three outcomes. When isVerboseActive, caches are cleared and
                        // one PiconDownloadTask is queued per bouquet, and the early return skips
                        // the final VIEWSETTINGS_CHANGED. When FTP is disabled and picon download
                        // is off, only a notice is shown. Otherwise the picon update dialog opens.
                        if (AppController.getInstance(getActivity()).isVerboseActive()) {
                            AppController.getInstance(getActivity()).clearCaches();
                            // Convert all bouquets to tasks
                            for (ServiceList slist : AppController.getInstance(getActivity()).getBouquets())
                                TaskManager.getInstance(getActivity()).addTask(new PiconDownloadTask(new StringBuilder("Picon Download bouquet ").append(slist.bouquetName).toString(), slist));
                            return false;
                        } else if (Preferences.init(getActivity()).getBoolean("ftp_disabled", false) && !Preferences.init(getActivity()).getBoolean("download_picons", true)) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), AppController.getInstance(getActivity()).getDialogTheme());
                            builder.setMessage(getResources().getText(R.string.picons_ftp_disabled));

                            builder.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Only informs the user
                                }
                            });
                            builder.show();

                        } else {
                            FragmentManager fm = getFragmentManager();
                            PiconUpdateDialog pictureDialog = new PiconUpdateDialog();
                            pictureDialog.activity = getActivity();
                            try {
                                pictureDialog.show(fm, "fragment_piconupdate_dialog");
                            } catch (Exception e) {
                            }

                        }
                        AppController.getInstance(getActivity()).saveLocations(null, "VIEWSETTINGS_CHANGED");
                        return false;
                    }
                });
            }

            picons = (Preference) findPreference("button_playerpicons");

            if (picons != null) {
                picons.setOnPreferenceClickListener(new OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {

                        // Opens the wizard in picon mode without a ProfileID extra.
                        Intent wizardIntent = new Intent(getActivity(), ((SettingsActivity) getActivity()).getWizardClass());
                        wizardIntent.putExtra("Settings", true);
                        wizardIntent.putExtra("NewProfile", false);
                        wizardIntent.putExtra("ProfileMode", true);
                        wizardIntent.putExtra("StreamMode", false);
                        wizardIntent.putExtra("PiconMode", true);

                        startActivity(wizardIntent);

                        return true;
                    }
                });
            }

            // Only keys present in the XML that still lack a change listener receive
            // summaryUpdater here.
            attachSummaryListener(findPreference("edittext_picon_dir"));
            attachSummaryListener(findPreference("picon_short_click"));
            attachSummaryListener(findPreference("picon_long_click"));
            attachSummaryListener(findPreference("edittext_user_ftp"));
            attachSummaryListener(findPreference("edittext_host_ftp"));
            attachSummaryListener(findPreference("edittext_portftp"));
            attachSummaryListener(findPreference("picon_size"));

        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            int id = item.getItemId();
            if (id == android.R.id.home) {
                startActivity(new Intent(getActivity(), SettingsActivity.class));
                return true;
            }
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Administration screen. It covers language, time format, external app choices, backup and
     * restore through document pickers, the connection check, the setup wizards, and the internal
     * host, port and password fields, whose values are copied into the external, FTP and streaming
     * fields while those are empty. It registers with AppController as a PropertyChangeListener in
     * onCreate and unregisters in onDestroy.
     */
    public static class AdminPreferenceFragment extends PreferenceFragment implements PropertyChangeListener {

        /**
         * Fills a list with every time zone id known to the runtime. Each label reads "id (short
         * name)" in the locale given by language_id, and the bare ids are the values, so labels
         * and values share positions. The default value is the stored timezone or the device zone.
         */
        public static void populateTimezones(ListPreference list) {
            String[] ids = TimeZone.getAvailableIDs();
            String[] newIds = ids.clone();

            String lang = Preferences.getInstance().getString("language_id", "de");
            Locale locale = new Locale(lang);

            for (int c = 0; c < ids.length; c++) {
                // The short name is chosen by whether the zone is in daylight time right now, so a
                // zone's label can change with the season.
                newIds[c] = ids[c] + " (" + TimeZone.getTimeZone(ids[c]).getDisplayName(TimeZone.getTimeZone(ids[c]).inDaylightTime(new Date()), TimeZone.SHORT, locale) + ")";
            }

            list.setEntries(newIds);
            // The default value is set before the entry values; both come from the same array of
            // ids.
            list.setDefaultValue(Preferences.getInstance().getString("timezone", TimeZone.getDefault().getID()));
            list.setEntryValues(ids);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            Objects.toString(data);

            // Request 1 comes from the backup button, which creates a document, and request 2 from
            // the restore button, which opens one. Both need RESULT_OK and a non-null Uri; any
            // other result does nothing.
            if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    // Get the Uri of the selected file
                    Uri uri = data.getData();
                    if (uri != null) {
                        // Backup shows an ImportExportDialog without its question. When the
                        // fragment is no longer attached, the host activity is taken from
                        // AppController instead.
                        ImportExportDialog exportDialog = new ImportExportDialog();
                        exportDialog.cancelable = true;
                        exportDialog.showQuestion = false;
                        Activity parent = getActivity();
                        if (parent == null)
                            parent = AppController.getInstanceWithoutContext().getActivity();

                        exportDialog.hostActivity = parent;
                        exportDialog.uri = uri;
                        exportDialog.targetClass = getRestartClass();
                        try {
                            exportDialog.show(getFragmentManager(), "fragment_import_export");
                        } catch (Exception e) {
                            AppController.logException("Exception showing import/export dialog", e);
                        }

                    }
                }
            }

            // Restore hands the Uri to AppController.showImportExportDialog with true and the
            // restart class.
            if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    // Get the Uri of the selected file
                    Uri uri = data.getData();

                    if (uri != null) {
                        AppController.getInstance(getActivity()).showImportExportDialog(getActivity(), true, uri, getRestartClass());
                    }
                }
            }
        }

        /**
         * Activity that is restarted after backup or restore, after enabling file logging and
         * after a time-format change; overriding this changes all of them.
         */
        public Class<?> getRestartClass() {
            return MainActivity2.class;
        }

        @Override
        public void onCreate(final Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // Registered here and removed in onDestroy. In between, propertyChange receives
            // AppController events.
            AppController.getInstance(getActivity()).addListener(this);

            // The MAC copy falls back to MAC_MANUAL and then to "". The timezone copy falls back
            // to the device's zone id.
            storeProfileValue(getActivity(), "MAC", Preferences.init(this.getActivity()).getString("MAC", Preferences.init(this.getActivity()).getString("MAC_MANUAL", "")));
            storeProfileValue(getActivity(), "timezone", Preferences.init(this.getActivity()).getString("timezone", TimeZone.getDefault().getID()));

            addPreferencesFromResource(R.xml.pref_admin);
            bindProfilePreference(this, "MAC", true);
            bindProfilePreference(this, "timezone", true);

            setHasOptionsMenu(true);

            currentTitle = getString(R.string.admin_title);

            Preference language = (Preference) findPreference("language_id");
            if (language != null) {
                language.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        String title = null;
                        String msg = null;
                        String yes = null;
                        String no = null;

                        String val = (String) newValue;
                        // The language is saved directly, and time_format is reset to match.
                        // Restart texts are taken from per-language strings, so the dialog appears
                        // in the newly chosen language.
                        Preferences.getInstance().setString("language_id", val);
                        // Time format "0" is used for de, it, fr, pl, es, nl, ru and sk, "6" for
                        // pt, and "1" for any other language, which also gets the English texts.
                        if ("de".equals(val)) {
                            Preferences.getInstance().setString("time_format", "0");
                            title = getString(R.string.app_restart_title_de);
                            msg = getString(R.string.app_restart_msg_de);
                            yes = getString(R.string.yes_de);
                            no = getString(R.string.no_de);
                        } else if ("it".equals(val)) {
                            Preferences.getInstance().setString("time_format", "0");
                            title = getString(R.string.app_restart_title_it);
                            msg = getString(R.string.app_restart_msg_it);
                            yes = getString(R.string.yes_it);
                            no = getString(R.string.no_it);
                        } else if ("fr".equals(val)) {
                            Preferences.getInstance().setString("time_format", "0");
                            title = getString(R.string.app_restart_title_fr);
                            msg = getString(R.string.app_restart_msg_fr);
                            yes = getString(R.string.yes_fr);
                            no = getString(R.string.no_fr);
                        } else if ("pt".equals(val)) {
                            Preferences.getInstance().setString("time_format", "6");
                            title = getString(R.string.app_restart_title_pt);
                            msg = getString(R.string.app_restart_msg_pt);
                            yes = getString(R.string.yes_pt);
                            no = getString(R.string.no_pt);
                        } else if ("pl".equals(val)) {
                            Preferences.getInstance().setString("time_format", "0");
                            title = getString(R.string.app_restart_title_pl);
                            msg = getString(R.string.app_restart_msg_pl);
                            yes = getString(R.string.yes_pl);
                            no = getString(R.string.no_pl);
                        } else if ("es".equals(val)) {
                            Preferences.getInstance().setString("time_format", "0");
                            title = getString(R.string.app_restart_title_es);
                            msg = getString(R.string.app_restart_msg_es);
                            yes = getString(R.string.yes_es);
                            no = getString(R.string.no_es);
                        } else if ("nl".equals(val)) {
                            Preferences.getInstance().setString("time_format", "0");
                            title = getString(R.string.app_restart_title_nl);
                            msg = getString(R.string.app_restart_msg_nl);
                            yes = getString(R.string.yes_nl);
                            no = getString(R.string.no_nl);
                        } else if ("ru".equals(val)) {
                            Preferences.getInstance().setString("time_format", "0");
                            title = getString(R.string.app_restart_title_ru);
                            msg = getString(R.string.app_restart_msg_ru);
                            yes = getString(R.string.yes_ru);
                            no = getString(R.string.no_ru);
                        } else if ("sk".equals(val)) {
                            Preferences.getInstance().setString("time_format", "0");
                            title = getString(R.string.app_restart_title_sk);
                            msg = getString(R.string.app_restart_msg_sk);
                            yes = getString(R.string.yes_sk);
                            no = getString(R.string.no_sk);
                        } else {
                            Preferences.getInstance().setString("time_format", "1");
                            title = getString(R.string.app_restart_title_en);
                            msg = getString(R.string.app_restart_msg_en);
                            yes = getString(R.string.yes_en);
                            no = getString(R.string.no_en);
                        }
                        AlertDialog.Builder builder = new AlertDialog.Builder(AdminPreferenceFragment.this.getActivity(), AppController.getInstance(AdminPreferenceFragment.this.getActivity()).getDialogTheme());
                        builder.setTitle(title);
                        builder.setMessage(msg);

                        builder.setPositiveButton(yes, new DialogClickListener(AdminPreferenceFragment.this, 1));
                        builder.setNegativeButton(no, new CancelDialogListener(0));

                        Dialog dialog = builder.create();

                        dialog.show();

                        updateSummary(preference, newValue);

                        // Returns false because the value was already written through Preferences
                        // above, and the summary was updated by hand.
                        return false;
                    }
                });

                loadStoredSummary(language, 0);
            }

            language = (Preference) findPreference("logToFileNew");

            if (language != null) {
                language.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(final Preference preference, Object newValue) {
                        // Enabling file logging asks for a restart: OK restarts through
                        // getRestartClass, while Cancel clears the stored flag and unticks the
                        // box. The listener returns true at once, so the flag is first saved as
                        // true. Disabling needs no dialog.
                        boolean log = (Boolean) newValue;
                        if (log) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), AppController.getInstance(getActivity()).getDialogTheme());
                            builder.setTitle(R.string.logtofile_title);
                            builder.setMessage(R.string.logtofile_desc);

                            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    AppController.restartActivityClass(getActivity(), getRestartClass());
                                }
                            });
                            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Preferences.init(getActivity()).setBoolean("logToFileNew", false);
                                    ((TwoStatePreference) preference).setChecked(false);
                                }
                            });

                            Dialog dialog = builder.create();
                            try {
                                dialog.show();
                            } catch (Exception e) {
                            }
                        }
                        return true;
                    }
                });
                loadStoredSummary(language, 0);
            }

            language = (Preference) findPreference("imdb_app");

            if (language != null) {
                AppController.fixPreferenceDialog(language);
                language.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        CharSequence nv = null;

                        // The value "0" is refused when neither of the two listed packages is
                        // installed, and a dialog explains why. Every other value is accepted and
                        // shown.
                        if (newValue != null)
                            nv = newValue.toString();

                        if (nv != null && nv.equals("0") && !AppController.getInstance(getActivity()).isPackageInstalled("com.imdb.mobile") && !AppController.getInstance(getActivity()).isPackageInstalled("com.imdb.mobile.kindle")) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), AppController.getInstance(getActivity()).getDialogTheme());
                            builder.setTitle(R.string.app_not_installed_title);
                            builder.setMessage(R.string.app_not_installed_imdb);
                            builder.setPositiveButton(R.string.close, null);
                            builder.create().show();
                            return false;
                        }

                        updateSummary(preference, newValue);
                        return true;
                    }
                });
                loadStoredSummary(language, 0);

            }

            language = (Preference) findPreference("youtube_app");

            if (language != null) {
                AppController.fixPreferenceDialog(language);
                language.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        CharSequence nv = null;

                        if (newValue != null)
                            nv = newValue.toString();

                        // Same check as the previous choice, using two other package names and
                        // their own message.
                        if (nv != null && nv.equals("0") && !AppController.getInstance(getActivity()).isPackageInstalled("com.google.android.youtube") && !AppController.getInstance(getActivity()).isPackageInstalled("com.amazon.youtube_apk")) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), AppController.getInstance(getActivity()).getDialogTheme());
                            builder.setTitle(R.string.app_not_installed_title);
                            builder.setMessage(R.string.app_not_installed_youtube);
                            builder.setPositiveButton(R.string.close, null);
                            builder.create().show();
                            return false;
                        }

                        updateSummary(preference, newValue);
                        return true;
                    }
                });
                loadStoredSummary(language, 0);

            }

            language = (Preference) findPreference("time_format");
            if (language != null) {
                language.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        // TIME_FORMAT_CHANGED is sent before the user is asked. Returning true
                        // stores the format whatever the answer is; Yes only restarts now.
                        AppController.getInstance(getActivity()).saveLocations(newValue, "TIME_FORMAT_CHANGED");

                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), AppController.getInstance(getActivity()).getDialogTheme());
                        builder.setTitle(R.string.app_restart_title);
                        builder.setMessage(R.string.app_restart_msg);

                        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                AppController.restartActivityClass(getActivity(), getRestartClass());
                            }
                        });

                        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                // Restart later
                            }
                        });
                        Dialog dialog = builder.create();

                        try {
                            dialog.show();
                        } catch (Exception e) {
                        }

                        updateSummary(preference, newValue);
                        return true;
                    }
                });
                loadStoredSummary(language, 0);

            }

            Preference del = (Preference) findPreference("button_delete_data");
            if (del != null) {

                // The delete dialog receives the activity through its field. Returning false
                // leaves the click to the default handling.
                del.setOnPreferenceClickListener(new OnPreferenceClickListener() {
                    @TargetApi(11)
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        FragmentManager fm = getFragmentManager();
                        DataDeleteDialogFragment deleteDialog = new DataDeleteDialogFragment();
                        deleteDialog.activity = getActivity();
                        deleteDialog.show(fm, "fragment_datadelete_dialog");
                        return false;
                    }
                });
            }

            Preference timezone = (Preference) findPreference("timezone_profile");

            // The cast requires the XML to declare this key as a ListPreference. The list is
            // filled at creation and again on every click, so labels follow the current language
            // and daylight state when it opens.
            if (timezone != null) {
                final ListPreference flist = (ListPreference) timezone;
                populateTimezones(flist);
                flist.setOnPreferenceClickListener(new OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        populateTimezones(flist);
                        return false;
                    }
                });
            }

            Preference connectionCheck = (Preference) findPreference("button_restore");

            if (connectionCheck != null) {
                connectionCheck.setOnPreferenceClickListener(new OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        // The suggested file name depends on alarmsDisabled. The picker accepts
                        // any type, and on API 26 and later it starts in the Downloads folder of
                        // primary external storage. The result arrives in onActivityResult with
                        // request code 2.
                        String default_name = "dreamEPGBackup.bkp";

                        if (AppController.getInstance(getActivity()).alarmsDisabled)
                            default_name = "dreamPlayerBackup.bkp";

                        Intent export = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                        export.addCategory(Intent.CATEGORY_OPENABLE);
                        export.setType("*/*");
                        export.putExtra(Intent.EXTRA_TITLE, default_name);

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                            export.putExtra(DocumentsContract.EXTRA_INITIAL_URI, DocumentsContract.buildDocumentUri("com.android.externalstorage.documents", "primary:" + Environment.DIRECTORY_DOWNLOADS));

                        startActivityForResult(export, 2);

                        return false;
                    }
                });
            }

            Preference backupCheck = (Preference) findPreference("button_backup");

            if (backupCheck != null) {
                backupCheck.setOnPreferenceClickListener(new OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        // The name is chosen in order of isVerboseActive, then alarmsDisabled,
                        // then the default. The result comes back with request code 1.
                        String default_name = "dreamEPGBackup.bkp";

                        if (AppController.getInstance(getActivity()).isVerboseActive())
                            default_name = "dreamPlayerIPTV.bkp";
                        else if (AppController.getInstance(getActivity()).alarmsDisabled)
                            default_name = "dreamPlayerBackup.bkp";

                        Intent export = new Intent(Intent.ACTION_CREATE_DOCUMENT);
                        export.addCategory(Intent.CATEGORY_OPENABLE);
                        export.setType("application/x-backup");
                        export.putExtra(Intent.EXTRA_TITLE, default_name);

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                            export.putExtra(DocumentsContract.EXTRA_INITIAL_URI, DocumentsContract.buildDocumentUri("com.android.externalstorage.documents", "primary:" + Environment.DIRECTORY_DOWNLOADS));

                        startActivityForResult(export, 1);

                        return false;
                    }
                });
            }

            connectionCheck = (Preference) findPreference("button_checkconnection");

            if (connectionCheck != null) {
                connectionCheck.setOnPreferenceClickListener(new OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        // Shows a progress dialog and runs ConnectionCheckTask on AppController's
                        // thread pool, and the task dismisses the dialog. The cast requires that
                        // this fragment be hosted by SettingsActivity.
                        SettingsActivity act = (SettingsActivity) getActivity();
                        ProgressDialog dialog = ProgressDialog.show(act, act.getString(R.string.please_wait), act.getString(R.string.check_connection));
                        ConnectionCheckTask task = new ConnectionCheckTask(act, dialog);

                        task.executeOnExecutor(AppController.getInstance(act).getThreadPool(), new String[0]);

                        return true;
                    }
                });
            }

            Preference wizard = (Preference) findPreference("button_wizard");

            if (wizard != null) {
                wizard.setOnPreferenceClickListener(new OnPreferenceClickListener() {
                    @TargetApi(11)
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        // In setup mode the user must confirm before the wizard starts; otherwise
                        // it starts at once. Both paths pass only the Settings extra.
                        if (AppController.getInstance(getActivity()).setupMode) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), AppController.getInstance(getActivity()).getDialogTheme());
                            builder.setTitle(R.string.app_name);
                            builder.setMessage(R.string.setup_warning_msg);

                            builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent wizardIntent = new Intent(getActivity(), ((SettingsActivity) getActivity()).getWizardClass());
                                    wizardIntent.putExtra("Settings", true);

                                    startActivity(wizardIntent);
                                }
                            });
                            builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Keep the current setup
                                }
                            });

                            Dialog dialog = builder.create();
                            try {
                                dialog.show();
                            } catch (Exception e) {
                            }

                        } else {
                            Intent wizardIntent = new Intent(getActivity(), ((SettingsActivity) getActivity()).getWizardClass());
                            wizardIntent.putExtra("Settings", true);

                            startActivity(wizardIntent);
                        }

                        return true;
                    }
                });
            }

            Preference atv = (Preference) findPreference("button_androidtv");

            if (atv != null) {
                atv.setOnPreferenceClickListener(new OnPreferenceClickListener() {
                    @TargetApi(11)
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        Intent wizardIntent = new Intent(getActivity(), WizardActivityTV.class);
                        wizardIntent.putExtra("Settings", true);

                        startActivity(wizardIntent);
                        return true;
                    }
                });
            }

            Preference check = (Preference) findPreference("check_https_internal");
            if (check != null) {
                check.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        // Switching HTTPS on changes port 80 to 443, and switching it off changes
                        // 443 back to 80, while any other port is left alone. The activity is
                        // recreated only when the port was changed.
                        if (newValue.equals(true)) {
                            if ("80".equals(Preferences.getInstance().getString("edittext_port_internal", "80"))) {
                                Preferences.getInstance().setString("edittext_port_internal", "443");
                                getActivity().recreate();
                            }
                        } else {

                            if ("443".equals(Preferences.getInstance().getString("edittext_port_internal", "443"))) {
                                Preferences.getInstance().setString("edittext_port_internal", "80");
                                getActivity().recreate();
                            }
                        }

                        return true;
                    }
                });
            }

            if (check != null) {
                check = (Preference) findPreference("edittext_host_internal");

                check.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        boolean restart = false;

                        if (Preferences.getInstance().getString("edittext_host_external", "").length() == 0) {
                            String s = (String) newValue;

                            if (s != null)
                                s = s.replace("http://", "").replace("https://", "");
                            Preferences.getInstance().setString("edittext_host_external", s);
                            restart = true;
                        }

                        if (Preferences.getInstance().getString("edittext_host_ftp", "").length() == 0) {
                            String s = (String) newValue;

                            if (s != null)
                                s = s.replace("http://", "").replace("https://", "");
                            Preferences.getInstance().setString("edittext_host_ftp", s);
                            restart = true;
                        }

                        if (Preferences.getInstance().getString("edittext_host_streaming", "").length() == 0) {
                            String s = (String) newValue;

                            if (s != null)
                                s = s.replace("http://", "").replace("https://", "");
                            Preferences.getInstance().setString("edittext_host_streaming", s);
                            restart = true;
                        }

                        if (restart)
                            getActivity().recreate();

                        return true;
                    }
                });
            }

            check = (Preference) findPreference("edittext_port_internal");
            if (check != null) {
                check.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        // The movie streaming port follows the internal port only while it is "80"
                        // and HTTPS is off. Changing the internal port to 8080, for example,
                        // copies 8080 there and recreates the activity.
                        if ("80".equals(Preferences.getInstance().getString("edittext_port_streaming_movie", ""))) {
                            if (!Preferences.getInstance().getBoolean("check_https_internal", false)) {
                                Preferences.getInstance().setString("edittext_port_streaming_movie", (String) newValue);
                                getActivity().recreate();
                            }
                        }
                        return true;
                    }
                });
            }

            check = (Preference) findPreference("edittext_password_internal");
            if (check != null) {
                check.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        boolean restart = false;

                        // The new password is copied to the external and FTP passwords only where
                        // those are empty, and the activity is recreated if either was filled.
                        if (Preferences.getInstance().getString("edittext_password_external", "").length() == 0) {
                            Preferences.getInstance().setString("edittext_password_external", (String) newValue);
                            restart = true;
                        }

                        if (Preferences.getInstance().getString("edittext_password_ftp", "").length() == 0) {
                            Preferences.getInstance().setString("edittext_password_ftp", (String) newValue);
                            restart = true;
                        }

                        if (restart)
                            getActivity().recreate();

                        return true;
                    }
                });
            }

            check = (Preference) findPreference("check_dataupdate");
            if (check != null) {
                check.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        // Passes the new check state with ALARM_CHANGED_CHECK and accepts it.
                        AppController.getInstance(getActivity()).saveLocations(newValue, "ALARM_CHANGED_CHECK");
                        return true;
                    }
                });
            }

            // Only number_tuners can receive summaryUpdater here. Every other key either already
            // has a change listener, set above or by bindProfilePreference, or is absent and
            // skipped.
            attachSummaryListener(findPreference("language_id"));
            attachSummaryListener(findPreference("time_format"));
            attachSummaryListener(findPreference("number_tuners"));

            attachSummaryListener(findPreference("MAC_profile"));
            attachSummaryListener(findPreference("timezone_profile"));
            AppController.fixPreferenceDialog(findPreference("language_id"));
            AppController.fixPreferenceDialog(findPreference("time_format"));
            attachSummaryListener(findPreference("youtube_app"));
            attachSummaryListener(findPreference("imdb_app"));
        }

        @Override
        public void onDestroy() {
            // Removes the listener registered in onCreate before the fragment is torn down.
            AppController.getInstance(getActivity()).removeListener(this);

            super.onDestroy();
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            int id = item.getItemId();
            if (id == android.R.id.home) {
                startActivity(new Intent(getActivity(), SettingsActivity.class));
                return true;
            }
            return super.onOptionsItemSelected(item);
        }

        @Override
        public void propertyChange(PropertyChangeEvent event) {
            // Only PREFERENCE_CHANGED events whose new value names a timezone key make the
            // database reset its cached formats.
            if ("PREFERENCE_CHANGED".equals(event.getPropertyName())) {
                if ("timezone_profile".equals(event.getNewValue()) || "timezone".equals(event.getNewValue())) {
                    AppController.getInstance(getActivity()).database.resetFormats();
                }
            }
        }
    }

    /**
     * Miscellaneous screen. It has theme type and colour pickers, dialogs for theme and custom
     * search, the start tab, the volume keys option and the autoplay channel taken from the first
     * bouquet.
     */
    public static class MiscPreferenceFragment extends PreferenceFragment {

        /**
         * Linear search that returns the first position of n in array, or -1 when it is absent. n
         * is unboxed for the comparison, so a null n throws. Example: {A, B, C} searched for B
         * gives 1.
         */
        public static int indexOfColor(int[] array, Integer n) {
            int c = 0;
            for (int i : array) {
                if (i == n)
                    return c;
                c++;
            }
            return -1;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_misc);
            setHasOptionsMenu(true);

            currentTitle = getString(R.string.misc_prefs);

            Preference prefTheme = (Preference) findPreference("button_theme");
            if (prefTheme != null) {
                prefTheme.setOnPreferenceClickListener(new OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        FragmentManager fm = getFragmentManager();
                        ThemeDialogFragment themeDialog = new ThemeDialogFragment();
                        try {
                            themeDialog.show(fm, "fragment_theme_dialog");
                        } catch (Exception e) {
                        }
                        return true;
                    }
                });
            }

            Preference customSearchTheme = (Preference) findPreference("button_customsearch");
            if (customSearchTheme != null) {
                customSearchTheme.setOnPreferenceClickListener(new OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        FragmentManager fm = getFragmentManager();
                        SearchDialogFragment searchDialog = new SearchDialogFragment();
                        try {
                            searchDialog.searchText = null;
                            searchDialog.show(fm, "fragment_search_dialog");
                        } catch (Exception e) {
                        }
                        return true;
                    }
                });
            }

            Preference theme = (Preference) findPreference("theme_id_type");

            if (theme != null) {
                // summaryUpdater is used once here to show the stored theme type, then replaced by
                // the listener below, which does not update the summary.
                theme.setOnPreferenceChangeListener(summaryUpdater);
                summaryUpdater.onPreferenceChange(theme, PreferenceManager.getDefaultSharedPreferences(theme.getContext()).getString(theme.getKey(), ""));

                theme.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        String val = (String) newValue;
                        Preferences.getInstance().setString("theme_id_type", val);

                        // The prefix of the type picks the base theme: light, auto or amoled, and
                        // anything else gives dark. For example, "light_teal" stores theme_id
                        // "light".
                        if (val.startsWith("light"))
                            Preferences.getInstance().setString("theme_id", "light");
                        else if (val.startsWith("auto"))
                            Preferences.getInstance().setString("theme_id", "auto");
                        else if (val.startsWith("amoled"))
                            Preferences.getInstance().setString("theme_id", "amoled");
                        else
                            Preferences.getInstance().setString("theme_id", "dark");

                        // Stored colour choices are cleared, caches are emptied and the activity
                        // is recreated. Returning false is fine because the value was already
                        // saved directly.
                        Preferences.init(getActivity()).remove("theme_color_light");
                        Preferences.init(getActivity()).remove("theme_color_dark");

                        AppController.getInstance(getActivity()).clearCaches2();

                        getActivity().recreate();
                        AppController.getInstance(getActivity()).saveLocations(null, "RECREATE_ACTIVITY");
                        AppController.getInstance(getActivity()).saveLocations(null, "RELOAD_CHANNEL_EDITOR");

                        return false;
                    }
                });
            }

            attachSummaryListener(findPreference("theme_id_type"));
            attachSummaryListener(findPreference("starttab"));
            attachSummaryListener(findPreference("use_volumekeys"));

            // Which colour pickers remain depends on the stored type. amoled hides both, auto
            // keeps both, light keeps only the light picker, and anything else keeps only the dark
            // one. Only the exact words amoled, auto and light, in any case, select the first
            // three branches; every other stored type takes the dark branch.
            String history = Preferences.init(getActivity()).getString("theme_id_type", "light");

            if (history.equalsIgnoreCase("amoled")) {
                Preference autoTheme = (Preference) findPreference("theme_color_dark");
                if (autoTheme != null)
                    this.getPreferenceScreen().removePreference(autoTheme);

                autoTheme = (Preference) findPreference("theme_color_light");
                if (autoTheme != null)
                    this.getPreferenceScreen().removePreference(autoTheme);
            } else if (history.equalsIgnoreCase("auto")) {
                Preference autoTheme = (Preference) findPreference("theme_color_light");
                if (autoTheme != null) {
                    autoTheme.setOnPreferenceChangeListener(new ThemePreferenceChangeListener(this));
                }

                autoTheme = (Preference) findPreference("theme_color_dark");
                if (autoTheme != null) {
                    autoTheme.setOnPreferenceChangeListener(new ThemePreferenceChangeListener(this));
                }
            } else if (history.equalsIgnoreCase("light")) {
                Preference autoTheme = (Preference) findPreference("theme_color_dark");
                if (autoTheme != null)
                    this.getPreferenceScreen().removePreference(autoTheme);

                autoTheme = (Preference) findPreference("theme_color_light");
                if (autoTheme != null) {
                    autoTheme.setOnPreferenceChangeListener(new ThemePreferenceChangeListener(this));
                }

            } else {
                Preference autoTheme = (Preference) findPreference("theme_color_light");
                if (autoTheme != null)
                    this.getPreferenceScreen().removePreference(autoTheme);

                autoTheme = (Preference) findPreference("theme_color_dark");
                if (autoTheme != null) {
                    autoTheme.setOnPreferenceChangeListener(new ThemePreferenceChangeListener(this));
                }
            }

            // Saves theme_id directly, restarts MainActivity2 and returns false, so the framework
            // does not store the value a second time.
            theme = (Preference) findPreference("theme_id");

            if (theme != null) {
                theme.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        String val = (String) newValue;
                        Preferences.getInstance().setString("theme_id", val);

                        AppController.restartActivityClass(getActivity(), MainActivity2.class);

                        initSummary(preference);
                        return false;
                    }
                });
                loadStoredSummary(theme, 0);
            }

            final CustomListPreferenceCompat startchannel = (CustomListPreferenceCompat) findPreference("autoplay_channel");

            // Entries come from the first bouquet's services, with names as labels and service
            // references as values. When there are no bouquets, the list keeps the entries from
            // its XML.
            if (startchannel != null) {
                final ArrayList<String> names = new ArrayList<String>();
                final ArrayList<String> values = new ArrayList<String>();

                List<ServiceList> bouquets = AppController.getInstance(getActivity()).getBouquets();
                // The values are set before the entries, from parallel lists, so a label and its
                // reference share a position.
                if (bouquets.size() > 0) {
                    ArrayList<ServiceItem> services = AppController.getInstance(getActivity()).getBouquetServices(bouquets.get(0));

                    for (ServiceItem item : services) {
                        names.add(item.serviceName);
                        values.add(item.getReference());
                    }

                    startchannel.setEntryValues(values.toArray(new CharSequence[values.size()]));
                    startchannel.setEntries(names.toArray(new CharSequence[names.size()]));
                }

                // A previously stored channel name is shown as summary, because the list's own
                // entries may not hold the stored value.
                if (Preferences.init(getActivity()).getString("autoplay_channel_name", "").length() > 0) {
                    startchannel.setSummary(Preferences.init(getActivity()).getString("autoplay_channel_name", ""));
                }

                startchannel.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        try {
                            // The chosen reference is mapped back to its name by position. An
                            // unknown value makes indexOf return -1, get then throws, and the
                            // catch leaves the stored name unchanged.
                            Preferences.init(getActivity()).setString("autoplay_channel_name", names.get(values.indexOf(newValue)));
                            startchannel.setSummary(Preferences.init(getActivity()).getString("autoplay_channel_name", ""));

                        } catch (Exception e) {

                        }
                        return true;
                    }
                });
            }


            AppController.fixPreferenceDialog(findPreference("theme_color_light"));
            AppController.fixPreferenceDialog(findPreference("theme_color_dark"));
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            int id = item.getItemId();
            if (id == android.R.id.home) {
                startActivity(new Intent(getActivity(), SettingsActivity.class));
                return true;
            }
            return super.onOptionsItemSelected(item);
        }

        /**
         * Maps a picked colour to a theme id by its position in the light or dark picker array. A
         * colour that is not found (-1), or a position with no name, leaves theme_id_new empty,
         * and theme_id is then not changed. In auto mode the result is also stored under
         * theme_id_light or theme_id_dark, even when empty. newValue must be an Integer for the
         * cast to succeed.
         */
        public final void saveThemeColor(Object newValue, String type) {
            Integer intValue = (Integer) newValue;

            String theme_id_new = "";
            if (type.equals("light")) {
                int[] pals = getResources().getIntArray(R.array.picker_colors_light);
                // indexOfColor is computed again for each test. The position, not the order of the
                // branches, decides the name: position 0 is light and 1 is light_grey.
                if (indexOfColor(pals, intValue) == 0)
                    theme_id_new = "light";
                else if (indexOfColor(pals, intValue) == 2)
                    theme_id_new = "light_teal";
                else if (indexOfColor(pals, intValue) == 3)
                    theme_id_new = "light_cyan";
                else if (indexOfColor(pals, intValue) == 1)
                    theme_id_new = "light_grey";
                else if (indexOfColor(pals, intValue) == 4)
                    theme_id_new = "light_indigo";
                else if (indexOfColor(pals, intValue) == 5)
                    theme_id_new = "light_yellow";
                else if (indexOfColor(pals, intValue) == 6)
                    theme_id_new = "light_red";
                else if (indexOfColor(pals, intValue) == 7)
                    theme_id_new = "light_orange";
                else if (indexOfColor(pals, intValue) == 8)
                    theme_id_new = "light_gmail";
                else if (indexOfColor(pals, intValue) == 9)
                    theme_id_new = "light_brown";
                else if (indexOfColor(pals, intValue) == 10)
                    theme_id_new = "light_green";
                else if (indexOfColor(pals, intValue) == 11)
                    theme_id_new = "light_dgrey";
            } else {
                // Example: the third colour of the dark array, at position 2, gives dark_holo, and
                // the first, at position 0, gives dark.
                int[] pals = getResources().getIntArray(R.array.picker_colors_dark);
                if (indexOfColor(pals, intValue) == 1)
                    theme_id_new = "dark_v9";
                else if (indexOfColor(pals, intValue) == 0)
                    theme_id_new = "dark";
                else if (indexOfColor(pals, intValue) == 2)
                    theme_id_new = "dark_holo";
                else if (indexOfColor(pals, intValue) == 3)
                    theme_id_new = "dark_indigo";
                else if (indexOfColor(pals, intValue) == 4)
                    theme_id_new = "dark_grey";
                else if (indexOfColor(pals, intValue) == 5)
                    theme_id_new = "dark_dgrey";
            }

            // An empty result keeps the current theme_id.
            if (theme_id_new.length() > 0)
                Preferences.init(getActivity()).setString("theme_id", theme_id_new);

            // Only in auto mode is a separate id kept per type, under theme_id_light or
            // theme_id_dark.
            if (Preferences.init(getActivity()).getString("theme_id_type", "").equals("auto"))
                Preferences.init(getActivity()).setString("theme_id_" + type, theme_id_new);
        }
    }

    /**
     * Checks the connection off the UI thread. doInBackground loads device info and, only if that
     * works, checks the recording directories. onPostExecute then closes the progress dialog and
     * shows either OK or the error text with getLastResult. success is written in the background
     * and read in onPostExecute, and AsyncTask orders those two steps.
     */
    public static final class ConnectionCheckTask extends AsyncTask {
        public boolean success = false;
        public final SettingsActivity activity;
        public final DialogInterface progressDialog;

        public ConnectionCheckTask(SettingsActivity settingsActivity, ProgressDialog dia) {
            this.activity = settingsActivity;
            this.progressDialog = dia;
        }

        @Override
        public final Object doInBackground(Object... strings) {
            // Null device info counts as a failure and skips the directory check.
            success = DreamEpgConnection.getInstance().loadDeviceInfo() != null;
            if (success)
                success = DreamEpgConnection.getInstance().checkRecordingDirectories();
            return null;
        }

        @Override
        public final void onPostExecute(Object o) {
            try {
                // Errors while dismissing are ignored, so the result dialog is still shown.
                progressDialog.dismiss();
            } catch (Exception e) {
            }
            // Both dialogs can only be closed with their OK button, because they are set not
            // cancelable.
            if (success) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity, AppController.getInstance(activity).getDialogTheme());
                builder.setCancelable(false);
                builder.setMessage(activity.getResources().getText(R.string.TextOK));
                builder.setNeutralButton(R.string.ok, new DismissClickListener());
                builder.show();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity, AppController.getInstance(activity).getDialogTheme());
                builder.setCancelable(false);
                builder.setMessage(activity.getResources().getText(R.string.TextError) + " " + DreamEpgConnection.getInstance().getLastResult());
                builder.setNeutralButton(R.string.ok, new DismissClickListener());
                builder.show();
            }
        }
    }

    /**
     * Shows the stored value of a preference as its summary.
     */
    public static void initSummary(Preference pref) {
        // Same as loadStoredSummary with 0 as the fallback for the long read; listeners also call
        // it after a change to show the saved value.
        loadStoredSummary(pref, 0);
    }
}

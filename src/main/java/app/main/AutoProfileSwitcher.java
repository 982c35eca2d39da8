/*
 * Runs a background reachability check of receiver profiles and, when allowed, makes a reachable
 * one the active profile. Checks start in one of two ways: from checkAndAutoSwitchProfile, which a
 * Wi-Fi event in propertyChange triggers after 5 s, or from a PROFILE_CHANGE_REQUESTED event that
 * names a target profile. Each start builds a ConnectionCheckTask, which probes power states off
 * the UI thread and then calls onConnectionCheckTaskCompleted. That callback caches the result,
 * updates the shown profile name and may open an error dialog; on success it queues timer,
 * update-resume and receiver-switch jobs. The static profileCheckRunning flag blocks overlapping
 * automatic checks from launch until that callback ends.
 */
package app.main;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import androidx.appcompat.app.AlertDialog;

import de.zenrotec.dreamepg.AlarmManagerReceiver;
import de.zenrotec.dreamepg.BackgroundService;
import de.zenrotec.dreamepg.player.R;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import app.database.DatabaseHelper;
import app.epg.AppController;
import app.epg.DreamEpgConnection;
import app.task.DelayedJob;
import app.task.ReceiverSwitchTask;
import app.task.TaskManager;
import app.task.TimerJob;
import app.timers.TimerEntry;

public final class AutoProfileSwitcher implements PropertyChangeListener
{

    /**
     * Lazily created shared instance returned by getInstance.
     */
    public static AutoProfileSwitcher instance = null;

    /**
     * Most recently started check; a PROFILE_CHANGE_REQUESTED event cancels it while
     * profileCheckRunning is true before starting a new one.
     */
    public ConnectionCheckTask currentTask = null;

    public final Context context;

    /**
     * Set when an automatic check launches and cleared only at the end of
     * onConnectionCheckTaskCompleted. A cancelled task never reaches that callback, so the flag
     * stays set until a later task finishes.
     */
    public static boolean profileCheckRunning = false;

    /**
     * Active profile id recorded when the latest task was constructed; after a successful check it
     * is compared with the active profile to detect a receiver switch.
     */
    public int receiverProfileId;

    /**
     * Power state from the last finished check, -1 until one finishes; checks treat -1 and 2 as
     * not connected.
     */
    public int powerState = -1;
    /**
     * Receives the task's powerStateName, which is only fetched through checkReachable when the
     * power state is 1 and is otherwise empty.
     */
    public String activeProfileName = "";

    public AutoProfileSwitcher(Context context)
    {
        this.context = context;
        // Registers for AppController events so propertyChange receives the Wi-Fi and
        // profile-change events.
        AppController.getInstance(context).addListener(this);
    }

    public static AutoProfileSwitcher getInstance(Context context)
    {
        if (instance == null)
            instance = new AutoProfileSwitcher(context);

        return instance;
    }


    /**
     * Starts an automatic check unless one is already running or any AppController debug, DVB,
     * verbose or dialog flag is set. needToCheck becomes the task's activateOnFailure. The profile
     * search therefore runs only when no background update is running and check_autoprofileswitch
     * is on (default true); otherwise only the active profile is probed.
     */
    public final void checkAndAutoSwitchProfile()
    {
        try
        {
            boolean needToCheck = !BackgroundService.updateRunning && Preferences.init(context).getBoolean2("check_autoprofileswitch", true);

            if (!AppController.debugMode && !profileCheckRunning && !AppController.dvbFlag && !AppController.dvbSecondFlag && !AppController.isVerboseActive() && !AppController.dialogOpen)
            {
                AppController.log("checkAndAutoSwitchProfile AutoSwitch: " + needToCheck, false, false, false);
                // Set before launching, so a trigger that arrives while the task runs is ignored.
                profileCheckRunning = true;

                currentTask = new ConnectionCheckTask(context, this, false, needToCheck, null);
                // A private single-thread executor with a one-slot queue runs this task outside
                // the shared AsyncTask pool. Calling shutdown right after submission still runs
                // the queued task and lets the thread end once it finishes.
                ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(1, 1, 1, TimeUnit.MINUTES, new ArrayBlockingQueue<Runnable>(1, true));
                currentTask.executeOnExecutor(threadPoolExecutor, (String[]) null);
                threadPoolExecutor.shutdown();
                return;
            }

            // Logs only in debug mode, and debugMode on its own already blocks the check above.
            if (AppController.debugMode)
                AppController.log("Skipping check because dialogOpen", false, false, false);
        }
        catch (final Exception e)
        {
            // Exceptions and out-of-memory errors are only logged, so callers never see a failure.
            AppController.log("ERROR: Exception in checkAndAutoSwitchProfile " + e.getMessage(), false, false, false);
        }
        catch (final OutOfMemoryError e)
        {
            AppController.log("ERROR: OutOfMemory checkAndAutoSwitchProfile", false, false, false);
        }

    }

    /**
     * Probes receiver power states on a background thread and leaves its results in connected,
     * profileChanged, powerState and powerStateName for onPostExecute. It has three modes: a
     * search across profiles (activateOnFailure with no target), a probe of one named profile, or
     * a probe of the active profile only.
     */
    public final class ConnectionCheckTask extends AsyncTask<String, String, Boolean>
    {
        /**
         * Result of the most recent probe; a probe counts as connected unless its power state is
         * -1 or 2.
         */
        public boolean connected = false;
        /**
         * Set only by the search mode when it switches profiles; the targeted and active-only
         * modes leave it false.
         */
        public boolean profileChanged = false;
        public final Context context;

        /**
         * True for user-requested changes, so that a failed probe opens the connection error
         * dialog.
         */
        public final boolean showErrorDialog;
        /**
         * With no targetProfile, this selects the search mode; in the callback it also makes a
         * failure mark the profile offline.
         */
        public final boolean activateOnFailure;
        /**
         * Overwritten by every probe, so after a search it describes the last profile tried.
         */
        public int powerState = -1;
        public String powerStateName = "";
        /**
         * Profile name to switch to, or null; it is compared against getProfileName for each
         * profile key.
         */
        public final String targetProfile;
        public final AutoProfileSwitcher owner;

        public ConnectionCheckTask(final Context context, final AutoProfileSwitcher owner, final boolean showErrorDialog, final boolean activateOnFailure, final String targetProfile)
        {
            this.context = context;

            this.showErrorDialog = showErrorDialog;
            this.activateOnFailure = activateOnFailure;

            this.owner = owner;
            this.targetProfile = targetProfile;

            // Writes the outer receiverProfileId, recording which profile was active before this
            // task could switch it.
            receiverProfileId = Preferences.init(context).activeProfile;
        }

        /**
         * Always returns null; the results travel through the fields. The search order is: the
         * preferred first candidate (profile 0, or the active Other profile), then the active
         * profile, then each unchecked non-Other profile, then Other profiles only when autoswitch
         * is on. Each step runs only while nothing has connected, and no switch is written in
         * advancedMode or after cancellation.
         */
        @Override
        public final Boolean doInBackground(String... s)
        {
            AppController.log("Checkconnection: Started, profile: " + targetProfile + " Find working: " + activateOnFailure, false, false, false);

            // Announce that the profile search started
            AppController.getInstance(context).saveLocations(null, "PROFILE_SEARCHING");

            if (activateOnFailure && targetProfile == null)
            {
                // Find best profile connection to make
                int profileId = Preferences.getInstance().activeProfile;
                // Ids already probed, which later loops skip. It is still empty after the next
                // block only when check_preferdefaultprofile is off, and the size test further
                // down relies on that.
                ArrayList<Integer> checkedIds = new ArrayList<Integer>();

                // Prefer the default profile
                if (Preferences.init(context).getBoolean2("check_preferdefaultprofile", true))
                {
                    // Whether the active profile has type Other decides whether it or profile 0 is
                    // probed first.
                    boolean otherkey = Preferences.init(context).getProfileString(profileId, "profile_type").equals("Other");

                        // Taken when a change is pending, or when the active profile is a
                        // non-Other profile other than 0. Example: active profile 3 of type Other
                        // with changed set probes 3; active profile 3 of another type probes 0.
                        if (Preferences.getInstance().changed || (!otherkey && Preferences.getInstance().activeProfile != 0))
                        {
                            profileId = Preferences.getInstance().activeProfile;
                            if (!Preferences.init(context).getProfileString(profileId, "profile_type").equals("Other"))
                                profileId = 0;

                            // Power states -1 and 2 count as unreachable; any other value counts
                            // as connected.
                            powerState = DreamEpgConnection.getInstance().getPowerState(profileId);
                            connected = !(powerState == -1 || powerState == 2);
                            checkedIds.add(profileId);

                            AppController.getInstance(context).saveLocations(Preferences.getInstance().getActiveProfileName(), "PROFILE_CHANGED");
                        }



                    if (!connected)
                    {
                        // Tries profile 0 unless it was already probed, or unless the active
                        // profile is Other with no pending change.
                        if ((!checkedIds.contains(0) && (!otherkey || Preferences.getInstance().changed)))
                        {
                            powerState = DreamEpgConnection.getInstance().getPowerState(0);
                            connected = !(powerState == -1 || powerState == 2);
                            // profileId becomes 0 even when the probe fails, so 0 is added to
                            // checkedIds below and skipped by the loops.
                            profileId = 0;
                        }
                    }

                    // Switches only when the reachable profile differs from the active one or a
                    // change is pending.
                    if (connected && !AppController.advancedMode && !isCancelled())
                        if (Preferences.getInstance().activeProfile != profileId || Preferences.getInstance().changed)
                        {
                            profileChanged = true;

                            Preferences.init(context).setActiveProfile(profileId);
                            Preferences.init(context).changed = false;
                            AppController.log("CheckConnectionTask: Changed to: " + profileId, false, false, false);

                            AppController.getInstance(context).saveLocations(Preferences.getInstance().getActiveProfileName(), "PROFILE_CHANGED");

                        }

                    checkedIds.add(profileId);
                }

                // Probes the active profile if nothing has connected yet and either the preference
                // step was off or the active profile is not 0, since profile 0 was covered above.
                if (!connected && (checkedIds.size() == 0 || Preferences.getInstance().activeProfile != 0) )
                {
                    profileId = Preferences.getInstance().activeProfile;

                    powerState = DreamEpgConnection.getInstance().getPowerState(profileId);
                    connected = !(powerState == -1 || powerState == 2);
                    checkedIds.add(profileId);

                    if (connected && !AppController.advancedMode && !isCancelled())

                    {
                        // Setting the same id again clears the pending-change flag; profileChanged
                        // stays false because the profile itself did not change.
                        Preferences.init(context).setActiveProfile(profileId);
                        Preferences.init(context).changed = false;
                        AppController.log("CheckConnectionTask: Active connection is fine: " + Preferences.getInstance().activeProfile, false, false, false);

                        AppController.getInstance(context).saveLocations(Preferences.getInstance().getActiveProfileName(), "PROFILE_CHANGED");

                    }
                }

                // Walks the stored profile keys in order and stops at the first reachable
                // non-Other profile; Other profiles are left to the next loop.
                if (!connected)
                    profiles:
                        for (final String profileId1 : Preferences.getInstance().getProfileKeys())
                        {
                            // Keys are strings and are converted to Integer, so contains matches
                            // the ids by value.
                            if (checkedIds.contains(Integer.valueOf(profileId1)))
                                continue;

                            final boolean otherkey = Preferences.init(context).getProfileString(Integer.parseInt(profileId1), "profile_type").equals("Other");

                            if (!otherkey)
                            {
                                // On a failed probe the loop moves on, leaving powerState at the
                                // last profile's value.
                                powerState = DreamEpgConnection.getInstance().getPowerState(Integer.parseInt(profileId1));
                                connected = !(powerState == -1 || powerState == 2);

                                if (connected && !AppController.advancedMode && !isCancelled())
                                {
                                    AppController.log("CheckConnectionTask: Changed to: " + profileId1, false, false, false);
                                    profileChanged = true;

                                    Preferences.init(context).setActiveProfile(Integer.parseInt(profileId1));
                                    Preferences.init(context).changed = false;

                                    // Switch to working connection
                                    AppController.getInstance(context).saveLocations(Preferences.getInstance().getActiveProfileName(), "PROFILE_CHANGED");
                                    break profiles;
                                }
                            }

                        }

                // Now also check "Other" profiles
                if (!connected)
                    otherprofiles:
                        for (final String profileId1 : Preferences.getInstance().getProfileKeys())
                        {
                            if (connected)
                                continue;

                            if (checkedIds.contains(Integer.valueOf(profileId1)))
                                continue;

                            final boolean otherkey = Preferences.init(context).getProfileString(Integer.parseInt(profileId1), "profile_type").equals("Other");

                            if (otherkey)
                            {
                                // Other profiles are probed only when the autoswitch preference is
                                // on (default false).
                                if (Preferences.init(context).getBoolean2("autoswitch", false))
                                {
                                    powerState = DreamEpgConnection.getInstance().getPowerState(Integer.parseInt(profileId1));
                                    connected = !(powerState == -1 || powerState == 2);

                                    if (connected && !AppController.advancedMode && !isCancelled())
                                    {
                                        AppController.log("CheckConnectionTask: Changed to: " + profileId1, false, false, false);
                                        profileChanged = true;

                                        Preferences.init(context).setActiveProfile(Integer.parseInt(profileId1));
                                        Preferences.init(context).changed = false;

                                        // Switch to working connection
                                        AppController.getInstance(context).saveLocations(Preferences.getInstance().getActiveProfileName(), "PROFILE_CHANGED");
                                        break otherprofiles;
                                    }
                                }
                            }
                        }
            }
            else
            {
                // Only the first profile whose name equals targetProfile is probed. If none
                // matches, connected stays false and powerState stays -1.
                if (targetProfile != null)
                    for (final String profileId1 : Preferences.getInstance().getProfileKeys())
                    {
                        if (!Preferences.getInstance().getProfileName(Integer.parseInt(profileId1)).equals(targetProfile))
                            continue;

                        powerState = DreamEpgConnection.getInstance().getPowerState(Integer.parseInt(profileId1));
                        connected = !(powerState == -1 || powerState == 2);

                        // Unlike the search mode, this does not check for cancellation before
                        // switching.
                        if (connected && !AppController.advancedMode)
                        {
                            Preferences.init(context).setActiveProfile(Integer.parseInt(profileId1));
                            Preferences.init(context).changed = false;

                            // Switch to working connection
                            AppController.getInstance(context).saveLocations(Preferences.getInstance().getActiveProfileName(), "PROFILE_CHANGED");
                        }
                        // Only the first profile with the requested name is checked
                        break;
                    }
                else
                {
                    // Active-only mode probes without switching and clears the pending-change flag
                    // on success.
                    powerState = DreamEpgConnection.getInstance().getPowerState(Preferences.getInstance().activeProfile);
                    connected = !(powerState == -1 || powerState == 2);

                    if (connected)
                        Preferences.init(context).changed = false;

                }
            }

            // The reachability text is fetched only for power state 1; otherwise powerStateName
            // stays empty.
            if (powerState == 1)
                powerStateName = DreamEpgConnection.getInstance().checkReachable();

            return null;
        }

        @Override
        public final void onPostExecute(Boolean result)
        {
            // A cancelled task skips the callback, so clearing profileCheckRunning and sending
            // PROFILE_SEARCHING_DONE are left to the task that replaced it.
            if (!isCancelled())
            {
                owner.onConnectionCheckTaskCompleted(connected, showErrorDialog, profileChanged, powerState, powerStateName, activateOnFailure);
            }
            else
            {
                AppController.log("Profile check skipped", false, false, false);
            }
        }
    }

    /**
     * Runs on the UI thread after a task that was not cancelled. oldChanged is read before a
     * failure can set changed, so it reflects the flag as the task left it. The follow-up jobs
     * further down run only when that value was false and the check connected.
     */
    private void onConnectionCheckTaskCompleted(final boolean connected, final boolean showErrorDialog, final boolean profileChanged, final int powerState, final String powerState_name, final boolean activateOnFailure)
    {
        AppController.log("Profile check finished, powerstate: " + powerState + " Result: " + connected + " Activated: " + Preferences.init(context).getActiveProfileName(), false, false, false);

        // Cached for other readers, followed by a POWERSTATE_AVAILABLE event.
        this.powerState = powerState;
        this.activeProfileName = powerState_name;
        AppController.getInstance(context).saveLocations(null, "POWERSTATE_AVAILABLE");

        final boolean oldChanged = Preferences.init(context).changed;

        // Only tasks allowed to search mark the profile offline; a failed user request leaves
        // changed alone and shows the dialog instead.
        if (!connected && activateOnFailure)
        {
            // Mark the active profile as offline
            Preferences.init(context).changed = true;
            AppController.getInstance(context).saveLocations(context.getString(R.string.offline), "PROFILE_CHANGED");
        }


        if (showErrorDialog && !connected)
        {
            String message = AppController.getErrorMessage(context);

            // A host name containing an underscore replaces the detail message with a dedicated
            // one.
            if (Preferences.init(context).getString2("edittext_host_internal", "").contains("_"))
                message = context.getString(R.string.underscore_not_allowed);

            // Show dialog, incl. switch to next profile
            AlertDialog.Builder builder = new AlertDialog.Builder(context, AppController.getInstance(context).getDialogTheme2());
            builder.setTitle(R.string.connection_error);
            builder.setMessage(R.string.connection_error_msg);
            // Next hands this switcher to ProfileSwitchListener; Details opens
            // ConnectionErrorDialog with the message.
            builder.setPositiveButton(R.string.next, new ProfileSwitchListener(this));

            builder.setNegativeButton(R.string.details, new ConnectionErrorDialog(this, message, connected));

            try
            {
                // Any exception from showing the dialog is ignored, so the rest of the callback
                // still runs.
                builder.create().show();
            }
            catch (final Exception e)
            {

            }
        }

        if (connected)
        {
            // Refreshes timers and announces a change only when the displayed name differs from
            // the now-active profile; this must run before currentProfile is updated below.
            if (!MainActivity.currentProfile.equals(Preferences.init(context).getActiveProfileName()))
            {
                AppController.getInstance(context).refreshTimerList();

                AppController.getInstance(context).saveLocations(null, "PROFILE_CHANGED");
            }
        }


        if (connected)
            MainActivity.currentProfile = Preferences.init(context).getActiveProfileName();

        if (connected && profileChanged)
        {
            if (!MainActivity.currentProfile.equals(Preferences.init(context).getActiveProfileName()))
            {
                MainActivity.currentProfile = Preferences.init(context).getActiveProfileName();
            }
        }
        else if (!showErrorDialog && !connected)
        {
            // Without a dialog, a failed check shows the offline title as the current profile.
            if (!MainActivity.currentProfile.equals(context.getString(R.string.offline_title)))
            {
                MainActivity.currentProfile = context.getString(R.string.offline_title);
            }
        }


        // Follow-up work after a successful check with no pending change: it queues timers created
        // while offline, resumes a missed update, reacts to a receiver switch and schedules timer
        // updates.
        if (!oldChanged && connected)
        {
            AppController.log("onConnectionCheckTaskCompleted: Result " + connected + " Active profile: " + Preferences.getInstance().activeProfile, false, false, false);

            // The flag is cleared first, so these timers are queued only once.
            if (Preferences.init(context).getBoolean2("offline_timer_available", false))
            {
                Preferences.init(context).setBoolean("offline_timer_available", false);

                final DatabaseHelper database = AppController.getInstance(context).database;
                // Selects enabled timers with state -100 that end after now, for the active
                // profile. Profile 0 matches pid IS NULL, and profile 2, for example, adds pid =
                // 2.
                final String selection = "disabled = 0  AND end > \"" + DatabaseHelper.getDateTimeParser().format(new Date()) + "\" AND state = -100";
                final String profileSelection = Preferences.init(database.context).getProfileId() == 0
                    ? selection + " AND pid IS NULL"
                    : selection + " AND pid = " + Preferences.init(database.context).getProfileId();

                // Rows are read in start order.
                final ArrayList<TimerEntry> timerList = DatabaseHelper.readTimers(database.db.query("timer", null, profileSelection, null, null, null, "start"));

                if (timerList.size() > 0)
                {
                    final ArrayList<String> list = new ArrayList<String>();
                    for (final TimerEntry timerObj : timerList)
                    {
                        // Each matching timer is handed to TaskManager as a TimerJob.
                        TaskManager.getInstance(context).addTask(new TimerJob(timerObj));

                        if (!list.contains(timerObj.getChannel()))
                            list.add(timerObj.getChannel());
                    }
                }
            }

            if (Preferences.init(context).getBoolean2("check_resumeupdate", true))
            {
                // A previously failed update forces a retry; the flag is cleared at once, so one
                // failure triggers a single retry.
                boolean resumedUpdate = Preferences.init(context).getBoolean2("lastUpdateFailed", false);
                Preferences.init(context).setBoolean("lastUpdateFailed", false);

                String lastUpdate = Preferences.init(context).getString2("last_autoupdate", null);
                String nextUpdate = Preferences.init(context).getString2("next_autoupdate", null);

                AppController.log("Last update: " + lastUpdate + " Next update: " + nextUpdate, false, false, false);
                if (!resumedUpdate && nextUpdate != null && nextUpdate.length() > 0)
                {
                    if (lastUpdate != null && lastUpdate.length() > 0)
                    {
                        // Check if the scheduled update was skipped
                        try
                        {
                            Date nextUpdateDate = DatabaseHelper.getDateTimeParser().parse(nextUpdate);
                            Date lastUpdateDate = DatabaseHelper.getDateTimeParser().parse(lastUpdate);
                            Date currentDate = new Date();
                            // Detects a missed run: the last update is older than the scheduled
                            // next one, and that scheduled time has already passed. Example: last
                            // at 8, next at 12 and now 13 gives a retry.
                            if (lastUpdateDate.before(nextUpdateDate) && nextUpdateDate.before(currentDate))
                            {
                                AppController.log("Skipped update. Retrying.", false, false, false);
                                resumedUpdate = true;
                            }
                        }
                        catch (ParseException ex)
                        {

                        }
                    }
                }

                if (resumedUpdate)
                {
                    AppController.log("Last update failed. Trying again", false, false, false);
                    Calendar cal = Calendar.getInstance();
                    // The retry alarm is set one minute from now.
                    cal.add(Calendar.MINUTE, 1);

                    Preferences.init(context).setBoolean("resumedUpdate", true);
                    AlarmManagerReceiver.setupAlarm(context, Preferences.init(context).getBoolean2("check_dataupdate", false),
                        Preferences.init(context).getString2("update_interval", "0"), cal.getTimeInMillis(), false, 124);
                }
            }

            // Compares the profile that was active when the task was built with the one active
            // now. A change counts when the old profile has type Other or the plain profile_type
            // preference is Other.
            final boolean otherkey = Preferences.init(context).getProfileString(receiverProfileId, "profile_type").equals("Other");
            final boolean otherkey2 = Preferences.init(context).getString2("profile_type", "").equals("Other");

            if ((receiverProfileId != Preferences.init(context).activeProfile) && (otherkey || otherkey2))
            {
                AppController.log("Other receiver switch happened", false, false, false);

                if (!AppController.advancedMode)
                    TaskManager.getInstance(context).addTask(new ReceiverSwitchTask());
            }

            // Queues DelayedJob 7 after 5 s when timer auto-update is on; its last flag is true
            // only when neither profile_type check found Other. Otherwise, in alarmsDisabled or
            // advancedMode, it queues DelayedJob 5 unless verbose or DVB is active.
            if (Preferences.init(context).getBoolean2("check_timer_autoupdate", true) && !AppController.advancedMode && !AppController.alarmsDisabled)
                TaskManager.getInstance(context).addTaskDelayed(new DelayedJob(7, true, !otherkey && !otherkey2), 5000);
            else
            {
                if (AppController.alarmsDisabled || AppController.advancedMode)
                {
                    if (!AppController.isVerboseActive() && !AppController.dvbFlag)
                        TaskManager.getInstance(context).addTaskDelayed(new DelayedJob(5, false, false), 5000);
                }
            }
        }

        if (oldChanged && !connected)
        {
            if (ScreenStateReceiver.screenOn)
            {
            }
        }

        // Cleared last, so a new automatic check can start only after all of the above has run;
        // the event pairs with the PROFILE_SEARCHING sent at task start.
        profileCheckRunning = false;
        AppController.getInstance(context).saveLocations(null, "PROFILE_SEARCHING_DONE");
    }

    /**
     * A Wi-Fi change triggers an automatic check after 5 s. A PROFILE_CHANGE_REQUESTED event
     * cancels any running check and starts a targeted one with the error dialog enabled. new
     * Handler() binds to the calling thread's Looper, so these events must arrive on a thread that
     * has one.
     */
    @Override
    public final void propertyChange(final PropertyChangeEvent evt)
    {
        if ("WIFI_CONNECTION_AVAILABLE".equals(evt.getPropertyName()) || "WIFI_CONNECTION_GONE".equals(evt.getPropertyName()))
        {
            new Handler().postDelayed(
                new Runnable()
                {
                    @Override
                    public final void run()
                    {
                        checkAndAutoSwitchProfile();
                    }
                }, 5000);
        }
        else if ("PROFILE_CHANGE_REQUESTED".equals(evt.getPropertyName()))
        {
            if (!AppController.debugMode)
            {
                if (profileCheckRunning && currentTask != null)
                {
                    AppController.log("Profile check cancelled", false, false, false);
                    currentTask.cancel(true);
                }

                AppController.log("Profile change requested to: " + evt.getNewValue(), false, false, false);
                // The event's new value is taken as the target profile name.
                currentTask = new ConnectionCheckTask(context, this, true, false, ((String) evt.getNewValue()));
                ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(1, 1, 1, TimeUnit.MINUTES, new ArrayBlockingQueue<Runnable>(1, true));
                currentTask.executeOnExecutor(threadPoolExecutor, (String[]) null);
                threadPoolExecutor.shutdown();
            }
        }
    }

}

/*
 * Collects the address, port, HTTPS flag, login and time zone of the receiver's web interface, and
 * can search the local IPv4 subnet to fill in the host. setupView loads the stored preferences
 * into the page and registers for events from AppController. startAutoDetect runs NetworkScanTask,
 * and propertyChange receives each discovered host and shows it in the host field or in a device
 * spinner. saveSettings cleans up and stores the input, then starts ConnectionCheckTask, whose
 * onPostExecute either shows a dialog or moves the wizard to the next step. Scan state lives in
 * static fields, and pageView must be set by setupView before resetUi, saveSettings or
 * propertyChange can run.
 */
package app.wizard2;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.epg.AppController;
import app.epg.DreamEpgConnection;
import app.wizard.WizardFragment;
import app.main.Preferences;
import app.model.NetworkInfo2;
import app.network.HostProbeTask;
import app.parser.TimeParser;
import app.task.RefreshEvent;
import app.task.TaskManager;

import de.zenrotec.dreamepg.WizardActivityMaterial;
import de.zenrotec.dreamepg.player.R;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class WebInterfaceWizardStep extends WizardFragment implements PropertyChangeListener {

    /**
     * Set while a scan is running so startAutoDetect cannot start a second one; cleared by the
     * scan's onPostExecute, cancelWizard, saveSettings and setupView.
     */
    public static boolean scanning = false;

    /**
     * Polled by the scan loop before each probe is submitted; once it is true, no more probes are
     * queued.
     */
    public static boolean scanCancelled = false;

    /**
     * True once two or more hosts were discovered and the spinner has replaced the host field;
     * saveSettings then takes the host from the spinner selection instead of the text field.
     */
    public static boolean devicesFound = false;

    /**
     * Static so cancelWizard and saveSettings can cancel the scan; null when no scan is running.
     */
    public static AsyncTask<String, Void, Boolean> scanTask;

    /**
     * Root view of this step, assigned in setupView; resetUi, saveSettings and the propertyChange
     * Runnable dereference it without a null check.
     */
    public static View pageView;

    /**
     * Display names for the time zone spinner, kept index for index with timeZoneIds.
     */
    public static ArrayList timeZoneNames;

    /**
     * Zone ids in the same order as timeZoneNames, so saveSettings can turn the selected spinner
     * position back into an id.
     */
    public static ArrayList timeZoneIds;

    /**
     * The connection check started by saveSettings, kept so cancelWizard and a later saveSettings
     * can cancel it.
     */
    public ConnectionCheckTask connectionTask;

    /**
     * Hosts in the order their events arrived, with no filtering of duplicates; when more than one
     * is present it also backs the device spinner's adapter.
     */
    public final ArrayList discoveredHosts = new ArrayList();

    /**
     * Last visibility sent through WIZARD_CHANGE_BUTTON_VISIBILITY, so updateNextButton only sends
     * changes.
     */
    public boolean buttonVisible = true;

    /**
     * Default web interface port: "9981" when hdiConfigured is set, otherwise "80"; used as the
     * port field's default and by the HTTPS toggle to tell whether the port was changed.
     */
    public static String defaultPort() {
        AppController.getInstanceWithoutContext();
        if (AppController.hdiConfigured) {
            return "9981";
        } else {
            return "80";
        }
    }

    /**
     * Ignored while a scan is running. Otherwise it disables the button, sets its title to the
     * searching text, empties the host list, publishes any host typed by hand, and runs the scan
     * on the AppController thread pool.
     */
    @Override
    public final void startAutoDetect() {
        if (!scanning) {
            scanning = true;
            scanCancelled = false;

            AppController.getInstance(getActivity()).saveLocations(false, "WIZARD_CHANGE_BUTTON_STATE");
            AppController.getInstance(WizardFragment.currentActivity()).saveLocations(WizardFragment.currentActivity().getString(R.string.button_searching), "WIZARD_CHANGE_BUTTON_TITLE");

            // Emptied first so hosts from an earlier scan do not mix with this one.
            this.discoveredHosts.clear();

            // A host typed in by hand counts as a discovered device
            View view = pageView;
            // pageView is null before setupView has run; in that case no typed host is published.
            if (view != null) {
                String manualHost = ((EditText) view.findViewById(R.id.editTextWizardServer)).getText().toString().trim();
                // Only a non-blank typed host is published.
                if (manualHost != null && manualHost.length() > 0) {
                    // Sent under the key that propertyChange matches, so the typed host goes into
                    // discoveredHosts the same way a scanned host does.
                    AppController.getInstance(WizardFragment.currentActivity()).saveLocations(manualHost, "NETWORK_DEVICE_DISCOVERED");
                }
            }

            // Stored statically so cancelWizard and saveSettings can reach the running task.
            scanTask = new NetworkScanTask(this).executeOnExecutor(AppController.getInstance(getContext()).getThreadPool());
        }
    }

    /**
     * Background subnet scan. doInBackground always returns null, and onPostExecute restores the
     * button and clears the static scan flags.
     */
    public final class NetworkScanTask extends AsyncTask<String, Void, Boolean> {

        public final WebInterfaceWizardStep owner;

        public NetworkScanTask(WebInterfaceWizardStep owner) {
            this.owner = owner;
        }

        @Override
        public final Boolean doInBackground(String... params) {

            // Read once on the calling thread and handed to every probe.
            AppCompatActivity context = WizardFragment.currentActivity();
            String prefixString = null;

            ArrayList foundHosts = new ArrayList();

            // Collects every non-loopback IPv4 address on all network interfaces.
            ArrayList allAddresses = new ArrayList();

            // Get local IP address
            try {
                for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                    NetworkInterface intf = en.nextElement();
                    for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                        InetAddress inetAddress = enumIpAddr.nextElement();
                        if (!inetAddress.isLoopbackAddress() && (inetAddress instanceof Inet4Address)) {
                            allAddresses.add(inetAddress);
                        }
                    }
                }

                // With exactly one address it is used directly. With several, the first one that
                // is not one of the two fixed addresses below is used. If every address is
                // skipped, prefixString stays null and no scan happens.
                if (allAddresses.size() == 1) {
                    prefixString = ((InetAddress) allAddresses.get(0)).getHostAddress();
                } else if (allAddresses.size() > 0) {
                    for (Iterator iterator = allAddresses.iterator(); iterator.hasNext(); ) {
                        InetAddress address = (InetAddress) iterator.next();

                        // These two fixed addresses are passed over when choosing among several
                        // interfaces.
                        if (address.getHostAddress().equals("192.168.1.49")) {
                            continue;
                        }
                        if (address.getHostAddress().equals("192.168.49.1")) {
                            continue;
                        }

                        prefixString = address.getHostAddress();
                        break;
                    }
                }
            } catch (Exception e) {
                prefixString = null;
            }

            // Needs a dot after the first character. The substring keeps everything up to and
            // including the last dot, so an address w.x.y.z becomes "w.x.y.", and the loop probes
            // w.x.y.1 through w.x.y.255.
            if (prefixString != null && prefixString.lastIndexOf(".") > 0) {
                prefixString = prefixString.substring(0, prefixString.lastIndexOf(".") + 1);

                //Launch asynchronous host checks
                ExecutorService threadpool = Executors.newFixedThreadPool(10);
                ArrayList tasks = new ArrayList();
                // Host part 1 to 255; 0 is never probed.
                for (int i = 1; i < 256; i++) {

                    // Checked before every submission. Shutdown lets probes that were already
                    // submitted finish but stops new ones. When the task itself was cancelled,
                    // AsyncTask calls onCancelled instead of onPostExecute, so the callers that
                    // cancel restore the button themselves.
                    if (WebInterfaceWizardStep.scanCancelled || isCancelled()) {
                        threadpool.shutdown();
                        return null;
                    }

                    String selHost = prefixString + i;
                    // Every probe gets the same foundHosts list instance and the same context.
                    tasks.add(threadpool.submit(new HostProbeTask(selHost, foundHosts, context, 3)));
                }

                //Wait for the finishing of all submitted tasks
                threadpool.shutdown();
                while (!threadpool.isTerminated()) {
                }

                // Futures are read after termination. get() rethrows a probe's exception, and the
                // first one ends this loop and is swallowed.
                try {
                    for (Iterator iterator = tasks.iterator(); iterator.hasNext(); ) {
                        Future future = (Future) iterator.next();
                        future.get();
                    }

                } catch (Exception e) {
                }

            }


            // The result is always null; onPostExecute does not read it.
            return null;
        }

        /**
         * Runs on the UI thread after a scan that was not cancelled. It re-enables the button,
         * restores the autodetect title and clears the static state so a new scan can start.
         */
        @Override
        public final void onPostExecute(Boolean result) {

            AppController.getInstance(WizardFragment.currentActivity()).saveLocations(true, "WIZARD_CHANGE_BUTTON_STATE");
            AppController.getInstance(WizardFragment.currentActivity()).saveLocations(WizardFragment.currentActivity().getString(R.string.autodetect), "WIZARD_CHANGE_BUTTON_TITLE");

            scanTask = null;
            scanning = false;
            scanCancelled = false;
        }
    }

    /**
     * Background connection check: it loads device info, bouquets and the receiver time, then
     * onPostExecute picks an error dialog, an authentication dialog, a time warning, or the next
     * wizard step.
     */
    public final class ConnectionCheckTask extends AsyncTask<String, Void, Boolean> {

        public final WebInterfaceWizardStep owner;

        public final Activity activity;
        public final DialogInterface progressDialog;
        /**
         * Holds the number of entries returned by getBouquets after the last bouquet load.
         */
        public int deviceCount;

        /**
         * The receiver's clock from /api/currenttime, combined with today's date; null if it was
         * not fetched or could not be read.
         */
        public Date receiverTime;

        /**
         * True when loadDeviceInfo returned a device.
         */
        public boolean profileFound = false;

        public ConnectionCheckTask(AppCompatActivity activity, WebInterfaceWizardStep owner, ProgressDialog progressDialog) {
            this.owner = owner;
            this.activity = activity;
            this.progressDialog = progressDialog;
        }

        @Override
        public final Boolean doInBackground(String... params) {
            Activity activity = this.activity;

            NetworkInfo2 connectionDevice = null;

            // Cleared before the lookup so a failed lookup leaves "webif" empty instead of holding
            // an earlier address.
            Preferences.init(activity).setString("webif", "");

            connectionDevice = DreamEpgConnection.getInstance().loadDeviceInfo();

            if (connectionDevice != null) {
                Preferences.init(activity).setString("webif", connectionDevice.ipAddress);
            }

            this.profileFound = connectionDevice != null;

            if (this.profileFound) {
                Preferences.init(activity).changed = false;

                // Profile id passed to saveBouquetData: 0, or activeProfile when the profile type
                // is "Other".
                int profileIdToBeWritten = 0;
                if (Preferences.init(activity).getString("profile_type", "").equals("Other")) {
                    profileIdToBeWritten = Preferences.init(activity).activeProfile;
                }

                // Same condition as checkBouquets in onPostExecute. The two must stay in sync, or
                // a success could be judged on a bouquet count that was never loaded.
                if (Preferences.init(WizardFragment.currentActivity()).activeProfile == 0 ||
                        Preferences.init(activity).getString("profile_type", "").equals("Other")) {


                    AppController.getInstance(activity).saveBouquetData(profileIdToBeWritten, false, null);

                    if (AppController.getInstance(activity).hdiConfigured) {
                        this.deviceCount = AppController.getInstance(activity).getBouquets().size();
                    } else {
                        this.deviceCount = AppController.getInstance(activity).getBouquets().size();
                    }

                    // When the first load yields no bouquets, it loads again with the second
                    // argument set to true.
                    if (this.deviceCount == 0) {
                        // Check all channels
                        AppController.getInstance(activity).saveBouquetData(profileIdToBeWritten, true, null);

                        this.deviceCount = AppController.getInstance(activity).getBouquets().size();
                    }

                    // Third attempt, with the flag back to false, only when hdiConfigured is set
                    // and the count is still zero.
                    if (AppController.getInstance(WizardFragment.currentActivity()).hdiConfigured && this.deviceCount == 0) {
                        Preferences.getInstance().getBoolean("use_all_channels", true);
                        AppController.getInstance(activity).saveBouquetData(profileIdToBeWritten, false, null);
                        this.deviceCount = AppController.getInstance(activity).getBouquets().size();
                    }
                }

                // The receiver time is fetched only when neither isTvhPlayerAlt nor hdiConfigured
                // is set; otherwise receiverTime stays null and onPostExecute skips the time
                // comparison.
                if (!AppController.getInstanceWithoutContext().isTvhPlayerAlt && !AppController.getInstanceWithoutContext().hdiConfigured) {

                    DreamEpgConnection connection = DreamEpgConnection.getInstance();
                    AppController.log("Get receiver time", false, false, false);

                    Date date;
                    try {
                        List timeList = connection.fetchList("/api/currenttime", new TimeParser());
                        AppController.log("Received time: " + (timeList != null && timeList.size() > 0 ? (String) timeList.get(0) : ""), false, false, false);
                        if (timeList != null && timeList.size() > 0) {
                            String timeString = (String) timeList.get(0);
                            // A leading blank stands for a missing leading zero of the hour
                            String paddedTime = timeString.startsWith(" ") ? "0" + timeString.trim() : timeString;
                            String dateTimeString = new SimpleDateFormat("dd.MM.yyyy").format(new Date()) + " " + paddedTime;
                            date = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").parse(dateTimeString);
                        } else {
                            date = null;
                        }
                    } catch (Exception e) {
                        AppController.logError("Error in getReceiverTime", e);
                        date = null;
                    }

                    this.receiverTime = date;
                }
            }

            // The outcome is carried in profileFound, deviceCount and receiverTime, not in the
            // return value.
            return null;
        }

        @Override
        public final void onPostExecute(final Boolean result) {
            // Any exception from dismissing the progress dialog is swallowed so the result is
            // still handled.
            try {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            } catch (Exception e) {
            }

            // Bouquets are only loaded and checked for the first profile or for profiles of type "Other"
            boolean checkBouquets = Preferences.init(WizardFragment.currentActivity()).activeProfile == 0 ||
                    Preferences.init(WizardFragment.currentActivity()).getString("profile_type", "").equals("Other");

            // It fails when no device was found, or when bouquets were required and none were
            // found. The generic error message is replaced by the no-bouquets text when a device
            // was found with zero bouquets, and by the underscore text when no device was found
            // and the saved host contains "_".
            if (!profileFound || (checkBouquets && deviceCount <= 0)) {
                String msg = AppController.getErrorMessage(WizardFragment.currentActivity());

                if (profileFound && deviceCount == 0) {
                    msg = WizardFragment.currentActivity().getString(R.string.no_bqs_found);
                }

                // Reads the host as saveSettings stored it.
                if (!profileFound && Preferences.init(WizardFragment.currentActivity()).getString("edittext_host_internal", "").contains("_")) {
                    msg = WizardFragment.currentActivity().getString(R.string.underscore_not_allowed);

                }

                AppCompatActivity dialogActivity = WizardFragment.currentActivity();
                AppController.getInstanceWithoutContext();
                AlertDialog.Builder builder = new AlertDialog.Builder(dialogActivity, R.style.Theme_ZenroTec_Material_Alert_Dialog_Light);
                builder.setTitle(R.string.connection_failed_msg);
                builder.setMessage(msg);
                builder.setPositiveButton(R.string.close, null);
                // Help opens HelpLinkListener. "Details" hands the bouquet count, the found flag
                // and the chosen message to ConnectionErrorListener.
                builder.setNeutralButton(R.string.help, new HelpLinkListener(owner));
                builder.setNegativeButton("Details", new ConnectionErrorListener(owner, deviceCount, profileFound, msg));

                final Dialog dialog = builder.create();
                try {
                    dialog.show();
                } catch (Exception e) {
                }

                // Returns without advancing, so the wizard stays on this step.
                return;
            }

            // Success path: a RefreshEvent is queued and resetUi hides the spinner and empties the
            // host list before any dialog or step change.
            TaskManager.getInstance(WizardFragment.currentActivity()).addTask(new RefreshEvent());

            owner.resetUi();

            boolean useReceiverTime = false;

            // With hdiConfigured set and the connection reporting busy, the digest authentication
            // dialog is shown instead. The wizard does not advance, and neither resetFormats nor
            // the time check runs.
            if (AppController.getInstance(WizardFragment.currentActivity()).hdiConfigured && DreamEpgConnection.getInstance().busy) {
                AppCompatActivity dialogActivity = WizardFragment.currentActivity();
                AppController.getInstanceWithoutContext();
                AlertDialog.Builder builder = new AlertDialog.Builder(dialogActivity, R.style.Theme_ZenroTec_Material_Alert_Dialog_Light);
                builder.setTitle(R.string.digest_auth_title);
                builder.setMessage(R.string.digest_auth_msg);
                builder.setPositiveButton(R.string.close, null);

                final Dialog dialog = builder.create();
                try {
                    dialog.show();
                } catch (Exception e) {
                }

            } else {

                AppController.getInstance(WizardFragment.currentActivity()).database.resetFormats();

                if (receiverTime != null) {
                    Date currentDate = AppController.getCurrentDate();
                    DateFormat dateFormat = new SimpleDateFormat("HH:mm");

                    // The limit is 30 * 60 * 1000 = 1,800,000 ms, in either direction. For
                    // example, app 12:00 and receiver 12:45 differ by 45 minutes, so the warning
                    // appears and the step does not advance; the ignore button hands control to
                    // ConfirmListener.
                    if (Math.abs(currentDate.getTime() - receiverTime.getTime()) > 30 * 60 * 1000) {
                        useReceiverTime = true;
                        AppCompatActivity dialogActivity = WizardFragment.currentActivity();
                        AppController.getInstanceWithoutContext();
                        AlertDialog.Builder builder = new AlertDialog.Builder(dialogActivity, R.style.Theme_ZenroTec_Material_Alert_Dialog_Light);
                        builder.setTitle(R.string.timezone_title);
                        builder.setMessage(WizardFragment.currentActivity().getString(R.string.wrong_time) +
                                "\nReceiver: " + dateFormat.format(receiverTime) + " " +
                                WizardFragment.currentActivity().getString(R.string.app_time) + ": " + dateFormat.format(currentDate));
                        builder.setPositiveButton(R.string.close, null);
                        builder.setNeutralButton(R.string.conflict_ignore, new ConfirmListener(owner));

                        final Dialog dialog = builder.create();
                        try {
                            dialog.show();
                        } catch (Exception e) {
                        }
                    }
                }

                // Advances only when no time warning was shown.
                if (!useReceiverTime) {
                    // Go to next step
                    WizardActivityMaterial wizardActivityMaterial = WizardFragment.wizardActivity();
                    wizardActivityMaterial.nextStep();
                }


            }
        }

    }

    /**
     * Cancels both the scan and the connection check, resets the page and restores the button; it
     * always returns true. scanCancelled is set alongside cancel so a scan loop still running
     * stops queuing probes.
     */
    @Override
    public final boolean cancelWizard() {
        if (scanTask != null) {
            scanTask.cancel(true);
            scanCancelled = true;
            scanTask = null;
        }

        scanning = false;

        this.resetUi();

        try {
            // connectionTask is nulled only when it had not already been cancelled; any exception
            // here is ignored.
            if (connectionTask != null && !connectionTask.isCancelled()) {
                connectionTask.cancel(true);
                connectionTask = null;
            }
        } catch (Exception e) {
        } // Never mind

        AppController.getInstance(WizardFragment.currentActivity()).saveLocations(true, "WIZARD_CHANGE_BUTTON_STATE");
        AppController.getInstance(WizardFragment.currentActivity()).saveLocations(WizardFragment.currentActivity().getString(R.string.autodetect), "WIZARD_CHANGE_BUTTON_TITLE");

        return true;
    }

    /**
     * pageView is assigned before anything else because the other methods read it. The scan flags
     * are reset, and the listener registered here is removed in onDestroyView.
     */
    @Override
    public final void setupView(final View view) {
        buttonVisible = true;
        pageView = view;

        // Gives the shared connection the app resources before any connection is made.
        DreamEpgConnection.getInstance().resources = getAppResources();

        scanning = false;
        scanCancelled = false;

        int width = screenWidth();

        final EditText editTextHost = (EditText) view.findViewById(R.id.editTextWizardServer);
        final EditText editTextPassword = (EditText) view.findViewById(R.id.editTextWizardPassword);

        final Spinner spinnerDevices = (Spinner) view.findViewById(R.id.spinner_devices);

        // Layout widths are in pixels: the spinner is fixed at 300, and the password field gets
        // 40% of screenWidth, e.g. 1080 gives 432.
        spinnerDevices.getLayoutParams().width = 300;

        editTextPassword.getLayoutParams().width = Double.valueOf(width * 0.4).intValue();

        AppController.getInstance(WizardFragment.currentActivity()).addListener(this);

        final EditText editTextPort = (EditText) view.findViewById(R.id.editTextWizardPort);
        final EditText editTextUser = (EditText) view.findViewById(R.id.editTextWizardUser);

        final CheckBox checkBoxHTTPS = (CheckBox) view.findViewById(R.id.checkBoxWizardHTTPS);
        final CheckBox checkBoxLogin = (CheckBox) view.findViewById(R.id.checkBoxWizardLogin);

        editTextHost.setText(Preferences.init(WizardFragment.currentActivity()).getString("edittext_host_internal", ""));
        editTextPort.setText(Preferences.init(WizardFragment.currentActivity()).getString("edittext_port_internal", WebInterfaceWizardStep.defaultPort()));

        Preferences userPreferences = Preferences.init(WizardFragment.currentActivity());
        AppController.getInstanceWithoutContext();
        // The user name defaults to "root" unless hdiConfigured is set, in which case it defaults
        // to empty.
        editTextUser.setText(userPreferences.getString("edittext_user_internal", AppController.hdiConfigured ? "" : "root"));
        editTextPassword.setText(Preferences.init(WizardFragment.currentActivity()).getString("edittext_password_internal", ""));

        // Toggling login shows or hides the credential widgets, then focuses the user field when
        // hdiConfigured is set and the password field otherwise.
        checkBoxLogin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setAuthVisible(view, isChecked);
                if (AppController.getInstance(WizardFragment.currentActivity()).hdiConfigured) {
                    editTextUser.requestFocus();
                } else {
                    editTextPassword.requestFocus();
                }
            }
        });

        // Enabled state from the stored flag; setAuthVisible below sets it again from the same
        // flag.
        editTextUser.setEnabled(Preferences.init(WizardFragment.currentActivity()).getBoolean("check_useauthentication_internal", false));
        editTextPassword.setEnabled(Preferences.init(WizardFragment.currentActivity()).getBoolean("check_useauthentication_internal", false));

        checkBoxHTTPS.setChecked(Preferences.init(WizardFragment.currentActivity()).getBoolean("check_https_internal", false));

        boolean defaultChecked = Preferences.init(WizardFragment.currentActivity()).getBoolean("check_useauthentication_internal", false);
        checkBoxLogin.setChecked(defaultChecked);
        this.setAuthVisible(view, defaultChecked);

        // The port is swapped only when it still holds the default. With default "80", checking
        // gives "443", and unchecking with "443" returns to "80"; a custom port such as 8080 is
        // left alone.
        checkBoxHTTPS.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked && WebInterfaceWizardStep.defaultPort().equals(editTextPort.getText().toString())) {
                    editTextPort.setText("443");
                } else if (!isChecked && "443".equals(editTextPort.getText().toString())) {
                    editTextPort.setText(WebInterfaceWizardStep.defaultPort());
                }
            }
        });

        TextView textViewDescription = (TextView) view.findViewById(R.id.textViewDesciption);
        // The other description text is used when the wizard is in profile mode with a non-zero
        // active profile.
        if (WizardFragment.wizardActivity().isProfileMode() && Preferences.init(WizardFragment.currentActivity()).activeProfile != 0) {
            textViewDescription.setText(getAppResources().getString(R.string.web_interface_host));
        } else {
            textViewDescription.setText(getAppResources().getString(R.string.web_interface_host_internal));
        }

        view.requestLayout();
        view.invalidate();

        view.setVisibility(View.GONE);
        view.setVisibility(View.VISIBLE);

        // With an empty host the next button is shown unless hdiConfigured is set; with any host
        // it is hidden. The watcher below applies the same rule after every edit.
        if (editTextHost.getText().toString().trim().length() == 0) {
            AppController.getInstanceWithoutContext();
            updateNextButton(!AppController.hdiConfigured);
        } else {
            updateNextButton(false);
        }

        editTextHost.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                if (editTextHost.getText().toString().trim().length() == 0) {
                    updateNextButton(!AppController.getInstance(WizardFragment.currentActivity()).hdiConfigured);
                } else {
                    updateNextButton(false);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        // Each entry reads "id (short name)", e.g. "Europe/Berlin (CET)" or "(CEST)" depending on
        // whether daylight time is in effect now; names use the language_id preference, defaulting
        // to "de".
        String[] ids = TimeZone.getAvailableIDs();
        String[] displayedNames = ids.clone();
        Locale displayLocale = new Locale(Preferences.getInstance().getString("language_id", "de"));
        for (int idx = 0; idx < ids.length; idx++) {
            displayedNames[idx] = ids[idx] + " (" + TimeZone.getTimeZone(ids[idx]).getDisplayName(TimeZone.getTimeZone(ids[idx]).inDaylightTime(new Date()), TimeZone.SHORT, displayLocale) + ")";
        }

        timeZoneNames = new ArrayList(Arrays.asList(displayedNames));
        timeZoneIds = new ArrayList(Arrays.asList(ids));
        Spinner dropDownTz = (Spinner) view.findViewById(R.id.spinner_timezone);
        ArrayAdapter arrayAdapter = new ArrayAdapter(WizardFragment.currentActivity(), android.R.layout.simple_spinner_dropdown_item, timeZoneNames);
        dropDownTz.setAdapter(arrayAdapter);

        String selectedString = Preferences.init(getActivity()).getString("timezone", TimeZone.getDefault().getID());
        // Selects the stored zone id, or the device default, by its position in timeZoneIds, which
        // matches its position in the displayed names.
        dropDownTz.setSelection(timeZoneIds.indexOf(selectedString));
    }

    /**
     * Puts the page back to the text field, clears devicesFound and empties the host list; it
     * needs pageView, so it only works after setupView.
     */
    public final void resetUi() {
        final Spinner spinnerDevices = (Spinner) pageView.findViewById(R.id.spinner_devices);
        final EditText editTextHost = (EditText) pageView.findViewById(R.id.editTextWizardServer);

        editTextHost.setVisibility(View.VISIBLE);
        spinnerDevices.setVisibility(View.GONE);

        WebInterfaceWizardStep.devicesFound = false;

        this.discoveredHosts.clear();
    }

    @Override
    public final void onDestroyView() {
        // Removes the listener added in setupView so no discovery events reach this fragment after
        // its view is gone.
        AppController.getInstance(WizardFragment.currentActivity()).removeListener(this);

        super.onDestroyView();
    }

    /**
     * Enables and shows, or disables and hides, the user and password fields together with their
     * labels.
     */
    public final void setAuthVisible(View view, boolean visible) {
        final EditText editTextUser = (EditText) view.findViewById(R.id.editTextWizardUser);
        final EditText editTextPassword = (EditText) view.findViewById(R.id.editTextWizardPassword);
        final TextView textViewUsername = (TextView) view.findViewById(R.id.textViewUsername);
        final TextView textViewPassword = (TextView) view.findViewById(R.id.textViewPassword);

        if (visible) {
            editTextUser.setEnabled(true);
            editTextPassword.setEnabled(true);

            editTextUser.setVisibility(View.VISIBLE);
            editTextPassword.setVisibility(View.VISIBLE);

            textViewUsername.setVisibility(View.VISIBLE);
            textViewPassword.setVisibility(View.VISIBLE);
        } else {
            editTextUser.setEnabled(false);
            editTextPassword.setEnabled(false);

            editTextUser.setVisibility(View.GONE);
            editTextPassword.setVisibility(View.GONE);

            textViewUsername.setVisibility(View.GONE);
            textViewPassword.setVisibility(View.GONE);
        }
    }

    /**
     * Always returns false. An empty host returns early after a dialog; otherwise the step is left
     * later by ConnectionCheckTask.onPostExecute calling nextStep. Any running scan or check is
     * cancelled first.
     */
    @Override
    public final boolean saveSettings() {

        AppController.log(new StringBuilder("Saving using profile ID ").append(Preferences.getInstance().activeProfile).toString(), false, false, false);

        if (scanTask != null) {
            scanTask.cancel(true);
            scanCancelled = true;
            scanTask = null;
        }

        scanning = false;

        try {
            if (connectionTask != null && !connectionTask.isCancelled()) {
                connectionTask.cancel(true);
                connectionTask = null;
            }
        } catch (Exception e) {
        } // Never mind

        AppController.getInstance(WizardFragment.currentActivity()).saveLocations(true, "WIZARD_CHANGE_BUTTON_STATE");
        AppController.getInstance(WizardFragment.currentActivity()).saveLocations(WizardFragment.currentActivity().getString(R.string.autodetect), "WIZARD_CHANGE_BUTTON_TITLE");

        final EditText editTextHost = (EditText) pageView.findViewById(R.id.editTextWizardServer);
        final EditText editTextPassword = (EditText) pageView.findViewById(R.id.editTextWizardPassword);
        final EditText editTextPort = (EditText) pageView.findViewById(R.id.editTextWizardPort);
        final EditText editTextUser = (EditText) pageView.findViewById(R.id.editTextWizardUser);

        final CheckBox checkBoxHTTPS = (CheckBox) pageView.findViewById(R.id.checkBoxWizardHTTPS);
        final CheckBox checkBoxLogin = (CheckBox) pageView.findViewById(R.id.checkBoxWizardLogin);

        final Spinner spinnerDevices = (Spinner) pageView.findViewById(R.id.spinner_devices);
        final Spinner spinnerTimezone = (Spinner) pageView.findViewById(R.id.spinner_timezone);

        // A found device is taken from the spinner. A null or blank selection leaves the stored
        // host unchanged, and exceptions are ignored.
        if (WebInterfaceWizardStep.devicesFound) {
            try {
                String foundDevice = (String) spinnerDevices.getSelectedItem();
                if (foundDevice != null && foundDevice.trim().length() > 0) {
                    Preferences.init(WizardFragment.currentActivity()).setString("edittext_host_internal", foundDevice);
                }
            } catch (Exception e) {
            } // Never mind
        } else {
            String newHost = editTextHost.getText().toString().replace("http://", "").replace("https://", "").replace(" ", "").trim();
            if (newHost.length() == 0) {
                AppController.getInstance(WizardFragment.currentActivity()).showMessageDialog(R.string.host_empty_title, R.string.host_empty_msg, WizardFragment.currentActivity(), R.style.Theme_ZenroTec_Material_Alert_Dialog_Light);
                return false;
            } else if (editTextHost.getText().toString().contains("http://") ||
                    editTextHost.getText().toString().contains("https://") ||
                    editTextHost.getText().toString().contains("ftp://")) {

                // Scheme prefixes and spaces are removed from the field itself, so the steps below
                // and the stored value see the bare host.
                editTextHost.setText(editTextHost.getText().toString().replace("http://", "")
                        .replace("https://", "").replace("ftp://", "").replace(" ", "").trim());
            }

            // Unless both brackets are present, everything from the first colon on is dropped,
            // e.g. "box:8080" becomes "box"; a bracketed host keeps its colons.
            if (!editTextHost.getText().toString().contains("[") ||
                    !editTextHost.getText().toString().contains("]")) {
                if (editTextHost.getText().toString().contains(":")) {
                    editTextHost.setText(editTextHost.getText().toString().substring(0, editTextHost.getText().toString().indexOf(":")).replace(" ", ""));
                }
            }

            Preferences.init(WizardFragment.currentActivity()).setString("edittext_host_internal", editTextHost.getText().toString().replace(" ", "").trim());
        }

        // Leading zeros are stripped, e.g. "0080" becomes "80", and "000" is stored as an empty
        // string.
        String portString = editTextPort.getText().toString().replace(" ", "").trim();
        while (portString.startsWith("0")) {
            portString = portString.substring(1);
        }
        Preferences.init(WizardFragment.currentActivity()).setString("edittext_port_internal", portString);
        // Credentials are stored only while login is checked; otherwise the earlier stored values
        // are kept.
        if (checkBoxLogin.isChecked()) {
            Preferences.init(WizardFragment.currentActivity()).setString("edittext_user_internal", editTextUser.getText().toString().trim());
            Preferences.init(WizardFragment.currentActivity()).setString("edittext_password_internal", editTextPassword.getText().toString());
        }

        Preferences.init(WizardFragment.currentActivity()).setBoolean("check_https_internal", checkBoxHTTPS.isChecked());
        Preferences.init(WizardFragment.currentActivity()).setBoolean("check_useauthentication_internal", checkBoxLogin.isChecked());

        // Maps the spinner position back to an id through the parallel list.
        Preferences.init(getActivity()).setString("timezone", ((String) timeZoneIds.get(spinnerTimezone.getSelectedItemPosition())));

        if (WebInterfaceWizardStep.scanTask != null) {
            WebInterfaceWizardStep.scanTask.cancel(true);
            WebInterfaceWizardStep.scanCancelled = true;
            WebInterfaceWizardStep.scanning = false;
        }

        // The progress dialog appears now and is dismissed in the task's onPostExecute.
        this.connectionTask = new ConnectionCheckTask(WizardFragment.currentActivity(), this,
                AppController.showProgressDialog(R.string.check_connection, WizardFragment.currentActivity(), R.style.Theme_ZenroTec_Material_Alert_Dialog_Light));
        connectionTask.executeOnExecutor(AppController.getInstance(getContext()).getThreadPool());

        return false;
    }

    @Override
    public final int getLayoutId() {
        return R.layout.wizard_02_webinterface;
    }

    /**
     * Handles only NETWORK_DEVICE_DISCOVERED; the host is added here and the widgets are changed
     * on the UI thread. With one host, it fills the host field and moves focus to the port. With
     * two or more, the spinner replaces the field, a new adapter is built over discoveredHosts,
     * and devicesFound is set.
     */
    @Override
    public final void propertyChange(PropertyChangeEvent evt) {
        if ("NETWORK_DEVICE_DISCOVERED".equals(evt.getPropertyName())) {
            this.discoveredHosts.add((String) evt.getNewValue());

            if (discoveredHosts.size() > 0) {

                WizardFragment.currentActivity().runOnUiThread(new Runnable() {
                    public void run() {

                        final EditText editTextHost = (EditText) WebInterfaceWizardStep.pageView.findViewById(R.id.editTextWizardServer);
                        final EditText editTextPort = (EditText) WebInterfaceWizardStep.pageView.findViewById(R.id.editTextWizardPort);

                        if (discoveredHosts.size() == 1) {
                            editTextHost.setText((String) discoveredHosts.get(0));
                            editTextPort.requestFocus();
                        } else {
                            final Spinner spinnerDevices = (Spinner) WebInterfaceWizardStep.pageView.findViewById(R.id.spinner_devices);

                            editTextHost.setVisibility(View.GONE);
                            spinnerDevices.setVisibility(View.VISIBLE);

                            ArrayAdapter arrayAdapter = new ArrayAdapter(WizardFragment.currentActivity(), android.R.layout.simple_spinner_dropdown_item, discoveredHosts);
                            spinnerDevices.setAdapter(arrayAdapter);

                            WebInterfaceWizardStep.devicesFound = true;
                        }
                    }
                });
            }
        }
    }

    /**
     * Forces the button hidden when the wizard has a profileId above 0 and the profile type is
     * "External". The visibility event is sent only when the value changes, so repeated calls from
     * the text watcher do not send it again.
     */
    public final void updateNextButton(boolean buttonVisibleNew) {
        boolean previousVisible = buttonVisible;

        if (WizardFragment.wizardActivity().profileId > 0 &&
                "External".equals(Preferences.init(WizardFragment.currentActivity()).getString("profile_type", ""))) {
            buttonVisibleNew = false;
        }

        if (previousVisible != buttonVisibleNew) {
            buttonVisible = buttonVisibleNew;
            AppController.getInstance(getActivity()).saveLocations(buttonVisible, "WIZARD_CHANGE_BUTTON_VISIBILITY");
        }
    }
}

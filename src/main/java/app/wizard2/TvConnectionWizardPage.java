/*
 * Wizard page that finds TV devices, checks which ones have the companion app, and sends this
 * app's connection settings to them. When the view is created, DeviceSearchTask probes each
 * enabled device over HTTP and fills the list through deviceAdapter. When the user exports,
 * exportDevices checks that every selected device reports the app as installed and saves the
 * device lists to preferences. It then starts one SetupSender per list entry; each sender
 * decrements sendEntries when it finishes, and the last one closes the progress dialog and the
 * wizard.
 */
package app.wizard2;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import de.zenrotec.dreamepg.player.R;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

import app.adapters.AppListAdapter;
import app.epg.AppController;
import epg.HttpRequest;
import app.main.Preferences;
import app.model.HostInfo;
import app.wizard.WizardFragment;
import config.ConfigExporter;

public class TvConnectionWizardPage extends WizardFragment {

	/**
	 * Static, so the background tasks' onPostExecute can look up the progress bar and list view;
	 * set in onViewCreated before any search starts.
	 */
	public static View pageView;

	// Reference to TV AppAdapter
	public static AppListAdapter deviceAdapter;

	/**
	 * Holds the running search so exportDevices can cancel it; DeviceSearchTask.onPostExecute
	 * resets it to null.
	 */
	public static AsyncTask<String, Void, Boolean> searchTask;

	/**
	 * Guards startSearch against a second concurrent search, and is read by DeviceSearchTask to
	 * stop its probe loop early.
	 */
	public boolean searching;

	public ProgressDialog pd;

	/**
	 * Count of SetupSender tasks still running; set to the adapter size before they start and
	 * decremented in each onPostExecute.
	 */
	public int sendEntries;

	@Override
	public final void onViewCreated(View view)

	{
		// Must be stored before startSearch, which looks up the progress bar through pageView.
		pageView = view;

		startSearch();
	}

	@Override
	public final int getLayoutId() {
		return R.layout.wizard_tv_02_connection;
	}

	/**
	 * Returns false on both paths; on success, closing the wizard is left to the last SetupSender.
	 */
	@Override
	public final boolean exportDevices() {
		// Check app is installed
		int installedApps = 0;

		int selectedApps = 0;

		int installedSync = 0;

		// Counts enabled entries, and asks the adapter for its installed count only when at least
		// one is enabled, so installedApps stays 0 when nothing is selected.
		if (deviceAdapter != null) {
			for (int i = 0; i < deviceAdapter.getCount(); i++) {
				HostInfo appInfo = (HostInfo) deviceAdapter.getItem(i);
				if (appInfo.enabled)
					selectedApps++;
			}
			if (selectedApps > 0)
				installedApps = deviceAdapter.countInstalled();
			installedSync = installedApps;
		}

		// Rejects a null adapter, an empty selection, or a partial install: with 3 enabled and 2
		// installed, 3 != 2 and the dialog is shown.
		if (installedApps == 0 || selectedApps != installedSync) {

			AppCompatActivity activity = getCurrentActivity();
			AppController.getInstanceWithoutContext();
			// The singular title is used only when the list has exactly one entry and it has no
			// install; otherwise the plural title is used with the same message.
			AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.Theme_ZenroTec_Material_Alert_Dialog_Light);

			// Show not installed message
			if (deviceAdapter != null && deviceAdapter.getCount() == 1 && deviceAdapter.countInstalled() == 0) {
				builder.setTitle(R.string.app_notinstalled_title);
				builder.setMessage(R.string.androidtv_app_notinstalled_msg);
			} else {
				builder.setTitle(R.string.app_notinstalled_many_title);
				builder.setMessage(R.string.androidtv_app_notinstalled_msg);
			}

			builder.setPositiveButton(R.string.close, null);

			AlertDialog alert = builder.create();
			// A failure to show the dialog is ignored, and the method still returns false.
			try {
				alert.show();

			} catch (Exception e) {
				// Error during dialog init
			}

			return false;
		}

		if (deviceAdapter != null) {
			pd = AppController.getInstance(getCurrentActivity()).showProgressDialog(getWizardActivity(),
					R.string.export_started);

			// One sender is started for every adapter entry, enabled or not, so the counter must
			// equal the full count.
			sendEntries = deviceAdapter.getCount();

			StringBuilder devices = new StringBuilder();
			StringBuilder devices_ip = new StringBuilder();

			// Builds ';'-joined lists, using the host for the address list and falling back to the
			// name when the host is empty: names A,B with hosts "" and "h2" give "A;B" and "A;h2".
			for (int i = 0; i < deviceAdapter.getCount(); i++) {
				HostInfo deviceInfo = (HostInfo) deviceAdapter.getItem(i);
				if (i > 0) {
					devices.append(";" + deviceInfo.name);
					devices_ip.append(";" + ((deviceInfo.getHost().length() > 0) ? deviceInfo.getHost() : deviceInfo.name));
				} else {
					devices = new StringBuilder(deviceInfo.name);
					devices_ip = new StringBuilder((deviceInfo.getHost().length() > 0) ? deviceInfo.getHost() : deviceInfo.name);
				}

				// Send data to TV
				new SetupSender(this, deviceInfo).executeOnExecutor(AppController
						.getInstance(getContext()).getThreadPool());
			}

			// Save selection to preferences
			Preferences.init(getCurrentActivity()).setString("DEVICES",
					devices.toString());
			Preferences.init(getCurrentActivity()).setString("DEVICES_INSTALLED",
					devices.toString());
			Preferences.init(getCurrentActivity()).setString("DEVICES_INSTALLED_NAMES",
					devices_ip.toString());

			// Stops a running device search, since the exported list is now final.
			if (searchTask != null) {
				searchTask.cancel(true);
			}
			searching = false;
		}

		return false;

	}

	public final class SetupSender extends
			AsyncTask<String, Void, Boolean> {
		public final TvConnectionWizardPage page;
		public final HostInfo device;

		public SetupSender(TvConnectionWizardPage pageView, HostInfo device) {
			this.page = pageView;
			this.device = device;
		}

		@Override
		public final Boolean doInBackground(String... params) {
			try {
				AppController.log(
						"Sending setup data to " + device.name, false, false, false);
				// The port is the value from getRemoteType, and the target is addressed by the
				// device name, not its host field.
				String address = "http://" + device.name + ":" + AppController.getInstance(getCurrentActivity()).getRemoteType(getCurrentActivity());
				AppController.log(
						"Sending setup data to " + address, false, false, false);
				HttpRequest request = new HttpRequest(address);

				request.open();
				request.addField("setup", "true");

				// In verbose mode, the full settings export is written to a temporary file and
				// sent as raw data; otherwise only the listed preference keys are sent as fields.
				if (AppController.getInstance(getCurrentActivity()).isVerboseActive()) {

					// App backup
					String backupFile = getCurrentActivity()
							.getFilesDir().getAbsolutePath()
							+ "/tmp.bkp";

					// Save setup to file
					File f = new File(backupFile);

					if (f.exists())
						f.delete();

					FileOutputStream outputStream = new FileOutputStream(f,
							false);

					BufferedWriter bw = new BufferedWriter(
							new OutputStreamWriter(outputStream));

					try {
						ConfigExporter.exportSettings(getCurrentActivity(), bw);

					} finally {
						// The writer is flushed and closed first so its buffered text reaches the
						// file before the underlying stream is closed.
						bw.flush();
						bw.close();
						outputStream.flush();
						outputStream.close();
					}

					// Read file
					ByteArrayOutputStream bos = null;

					try {

						byte[] buffer = new byte[4096];
						int read = 0;
						BufferedInputStream bis = new BufferedInputStream(
								new FileInputStream(backupFile));

						bos = new ByteArrayOutputStream();

						// Copies the file in chunks of up to 4096 bytes until read returns -1 at
						// end of file.
						while ((read = bis.read(buffer, 0, 4096)) > 0) {
							bos.write(buffer, 0, read);
						}

						bis.close();

					} catch (final Exception e) {
						bos = null;
					}

					try {
						request.addData(bos.toByteArray());

					} finally {
						bos.close();
					}

				} else {
					// Set settings from preferences
					request.addField("edittext_host_internal",
							Preferences.init(getCurrentActivity()).getString2("edittext_host_internal", ""));

					request.addField("edittext_port_internal",
							Preferences.init(getCurrentActivity()).getString2("edittext_port_internal", ""));

					request.addField("check_https_internal",
							Boolean.valueOf(Preferences.init(getCurrentActivity()).getBoolean2("check_https_internal", false)).toString());

					request.addField("check_useauthentication_internal",
							Boolean.valueOf(Preferences.init(getCurrentActivity()).getBoolean2("check_useauthentication_internal", false)).toString());

					request.addField("edittext_user_internal",
							Preferences.init(getCurrentActivity()).getString2("edittext_user_internal", ""));

					request.addField("edittext_password_internal",
							Preferences.init(getCurrentActivity()).getString2("edittext_password_internal", ""));

					request.addField("edittext_host_streaming",
							Preferences.init(getCurrentActivity()).getString2("edittext_host_streaming", ""));

					request.addField("edittext_port_streaming_service",
							Preferences.init(getCurrentActivity()).getString2("edittext_port_streaming_service", ""));

					request.addField("edittext_port_streaming_movie",
							Preferences.init(getCurrentActivity()).getString2("edittext_port_streaming_movie", ""));

					request.addField("check_usepicons",
							Boolean.valueOf(Preferences.init(getCurrentActivity()).getBoolean2("check_usepicons", false)).toString());

					request.addField("edittext_picon_dir",
							Preferences.init(getCurrentActivity()).getString2("edittext_picon_dir", ""));

					request.addField("edittext_host_ftp",
							Preferences.init(getCurrentActivity()).getString2("edittext_host_ftp", ""));

					request.addField("edittext_portftp",
							Preferences.init(getCurrentActivity()).getString2("edittext_portftp", ""));

					request.addField("edittext_user_ftp",
							Preferences.init(getCurrentActivity()).getString2("edittext_user_ftp", ""));

					request.addField("edittext_password_ftp",
							Preferences.init(getCurrentActivity()).getString2("edittext_password_ftp", ""));
				}

				// Any exception, from file I/O or the network, is caught below and only logged, so
				// onPostExecute still runs and the counter still drops.
				request.send();

				AppController.log("Response: " + request.getResponse(),
						false, false, false);
			} catch (Exception e) {
				AppController.log("Exception while sending to Android TV " + e.getMessage(), false, false, false);
			}
			return null;
		}

		@Override
		public final void onPostExecute(final Boolean success) {
			// Runs on the UI thread, so the decrements from parallel senders are applied one at a
			// time.
			sendEntries--;

			// The progress dialog closes and the wizard activity finishes only after the last
			// sender completes.
			if (pd != null && sendEntries <= 0) {
				try {
					pd.dismiss();
					getWizardActivity().finish();
				} catch (Exception e) {
					// Ignore
				}
			}
		}
	}

	public final class DeviceSearchTask extends AsyncTask<String, Void, Boolean> {
		public final ArrayList devices = new ArrayList();

		public final TvConnectionWizardPage page;

		public DeviceSearchTask(TvConnectionWizardPage pageView) {
			page = pageView;
		}

		@Override
		public final Boolean doInBackground(String... params) {
			// Reads the shared DeviceListHolder adapter, and disabled devices are skipped
			// entirely. A device already flagged updating is marked connected without a probe.
			// Others are probed at /available (OK means connected) and /setup (TRUE means
			// updating), each with a 5000 timeout.
			if (DeviceListHolder.deviceListAdapter != null)
				for (int i = 0; i < DeviceListHolder.deviceListAdapter.getCount(); i++) {
					HostInfo device = DeviceListHolder.deviceListAdapter.getItem(i);
					if (device.updating && device.enabled) {
						device.connected = true;
						devices.add(device);
					} else if (device.enabled) {
						// Check if installed
						int port = AppController.getInstance(getCurrentActivity()).getRemoteType(getCurrentActivity());
						String checkUrl = "http://" + device.name + ":" + port + "/available";
						String setupUrl = "http://" + device.name + ":" + port + "/setup";

						device.connected = ("OK".equals(AppController.getInstance(getCurrentActivity()).fetchUrlContent(5000, checkUrl)));
						device.updating = "TRUE".equals(AppController.getInstance(getCurrentActivity()).fetchUrlContent(5000, setupUrl));

						devices.add(device);
					}

					// Stops the loop once searching has been cleared, for example by
					// exportDevices, and returns the devices collected so far.
					if (!searching)
						return null;
				}
			return null;
		}

		@Override
		public final void onPostExecute(final Boolean success) {
			// Clearing both fields allows startSearch to run again.
			searchTask = null;

			page.searching = false;

			ProgressBar p = ((ProgressBar) pageView.findViewById(R.id.progressSearchDevices));
			p.setVisibility(View.GONE);

			// The list is replaced only when at least one device was collected; otherwise the
			// previous adapter stays.
			if (devices != null && devices.size() > 0) {
				deviceAdapter = new AppListAdapter(getCurrentActivity(), devices);

				((ListView) pageView.findViewById(R.id.ListViewDevices))
						.setAdapter(deviceAdapter);
			}
		}
	}

	@Override
	public final void startSearch()
	{
		// Does nothing while a search is running; an exception, for instance when no view has been
		// set yet, is swallowed and searching stays false.
		if (!searching) {
			try {
				// Open progress
				ProgressBar p = ((ProgressBar) pageView.findViewById(R.id.progressSearchDevices));
				p.setVisibility(View.VISIBLE);

				if (!searching) {
					searching = true;

					// Execute retrieval task
					searchTask = new DeviceSearchTask(this).executeOnExecutor(
							AsyncTask.THREAD_POOL_EXECUTOR, (String[]) null);
				}
			} catch (Exception e) {
				// Ignore initialization error
			}
		}
	}

}

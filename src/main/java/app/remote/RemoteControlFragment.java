/*
 * Hosts the remote-control screen. onCreateView inflates the layout, builds a RemoteAdapter over
 * it and registers the fragment as a property-change listener on AppController; onDestroyView
 * unregisters it. Incoming events are acted on only while this fragment is current and are posted
 * to the UI thread: event information is drawn by bindNowPlaying, screenshots are kept in a field
 * and shown by showScreenshot, and settings or power changes lead to refresh. refresh hides the
 * now-playing row and, when remote previews are enabled, shows a loading indicator and queues a
 * RefreshTask. saveScreenshot and onActivityResult share request code 10004 to write the stored
 * screenshot as a PNG document.
 */
package app.remote;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import app.datepicker.DreamFragment;
import app.database.DatabaseHelper;
import app.epg.AppController;
import app.main.MainActivity;
import app.main.Preferences;
import app.model.EpgEvent;
import app.model.ServiceList;
import app.task.PreviewTask;
import app.task.RefreshTask;
import app.task.TaskManager;
import app.util.DateFormatter;

import de.zenrotec.dreamepg.player.R;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class RemoteControlFragment extends DreamFragment implements PropertyChangeListener {
	/**
	 * Root of the inflated layout; every view lookup in this fragment goes through it, so it must
	 * be set by onCreateView before any handler runs.
	 */
	public View		contentView;
	/**
	 * Last bitmap received with ACTIVE_SCREENSHOT; saveScreenshot only opens the picker when it is
	 * non-null, and onActivityResult compresses it.
	 */
	public Bitmap		screenshot;

	/**
	 * Rebuilt whenever view settings change; CONTROL_REMOTE_FINISHED asks it to reload its label
	 * texts.
	 */
	public RemoteAdapter	viewHelper;

	/**
	 * Fills the now-playing row from an event. An event with a non-empty title and both start and
	 * end times gets the full layout with picon, times and description. Any other event shows one
	 * of several status texts, gives the row no-op listeners and returns early. isDefaultZap
	 * chooses between the zap and remote preference keys that decide whether a PreviewTask is
	 * queued and with which video and OSD flags.
	 */
	public static void bindNowPlaying(final EpgEvent lastZapEvent, final View contentView, final MainActivity mainActivity, final DreamFragment zapper, boolean forceRefreshPicon, final boolean isDefaultZap) {
		final TextView label = contentView.findViewById(R.id.eventNameLabel);
		final TextView labelTime = contentView.findViewById(R.id.eventTimeLabel);
		final TextView labelAfter = contentView.findViewById(R.id.eventAfterlabel);
		final TextView labelAfter2 = contentView.findViewById(R.id.eventAfterlabel2);
		labelAfter2.setVisibility(View.GONE);
		final ProgressBar progressBar = contentView.findViewById(R.id.progressBarEvent);
		final ImageButton imgButton = contentView.findViewById(R.id.imageButtonLogo);
		final ImageButton imgTimer = contentView.findViewById(R.id.imageButtonTimer);
		final Button button = contentView.findViewById(R.id.buttonLogo);
		// A non-null filePath marks the event as a recording, which later gets date, length and
		// size text instead of a progress bar.
		final boolean isRecording = lastZapEvent != null && lastZapEvent.filePath != null;
		imgTimer.setVisibility(View.GONE);

		// The full layout needs a non-empty title and both times, because the later code formats
		// startTime and endTime without null checks.
		if ((lastZapEvent != null && lastZapEvent.getTitle() != null && lastZapEvent.getTitle().length() > 0) && lastZapEvent.startTime != null && lastZapEvent.endTime != null) {
			labelTime.setVisibility(View.VISIBLE);
			labelAfter.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.VISIBLE);
		} else {
			showScreenshot(null, false, contentView, false);
			if (lastZapEvent != null && lastZapEvent.getTitle() != null && lastZapEvent.getTitle().length() != 0) {
				// Title but no service reference: only the title is shown, and the picon, time,
				// description and progress are hidden.
				if ((lastZapEvent.getServiceRef() == null || lastZapEvent.getServiceRef().length() == 0)) {
					label.setText(lastZapEvent.getTitle());
					labelTime.setVisibility(View.GONE);
					labelAfter.setVisibility(View.GONE);
					imgButton.setVisibility(View.GONE);
					button.setVisibility(View.GONE);
					progressBar.setVisibility(View.GONE);
				} else if ((lastZapEvent.getServiceRef() != null && lastZapEvent.getServiceRef().length() != 0)) {
					// Kein EPG vorhanden
					label.setText(R.string.no_epg_data);
					labelTime.setText(R.string.waiting_on_update);
					labelTime.setVisibility(View.VISIBLE);
					labelAfter.setVisibility(View.GONE);
					progressBar.setVisibility(View.GONE);
					bindPicon(lastZapEvent.getServiceRef(), lastZapEvent.getServiceName(), imgButton, button, mainActivity);
				} else {
					label.setText(R.string.no_service_active);
					labelTime.setVisibility(View.GONE);
					labelAfter.setVisibility(View.GONE);
					imgButton.setVisibility(View.GONE);
					button.setVisibility(View.GONE);
					progressBar.setVisibility(View.GONE);
				}

				// Default zaps read the "_zap" preference keys and all other calls read the
				// "_remote" keys; each preference defaults to true.
				if (!isDefaultZap) {
					if (Preferences.getInstance().getBoolean2("check_showpreview_remote", true)) {
						PreviewTask pdInfo = new PreviewTask(AppController.getInstance(mainActivity).getScreenWidth(), Preferences.getInstance().getBoolean2("check_screen_video_remote", true), Preferences.getInstance().getBoolean2("check_screen_osd_remote", true));
						TaskManager.getInstance(mainActivity).addTask(pdInfo);
					}

				} else {
					if (Preferences.getInstance().getBoolean2("check_showpreview_zap", true)) {
						PreviewTask pdInfo = new PreviewTask(AppController.getInstance(mainActivity).getScreenWidth(), Preferences.getInstance().getBoolean2("check_screen_video_zap", true), Preferences.getInstance().getBoolean2("check_screen_osd_zap", true));
						TaskManager.getInstance(mainActivity).addTask(pdInfo);
					}
				}
			} else if (Preferences.getInstance().changed) {
				// No usable title at all: a changed preference state is reported as no connection,
				// otherwise as receiver in standby (below).
				label.setText(R.string.no_connection);
				labelTime.setVisibility(View.GONE);
				labelAfter.setVisibility(View.GONE);
				imgButton.setVisibility(View.GONE);
				button.setVisibility(View.GONE);
				progressBar.setVisibility(View.GONE);
			} else {
				label.setText(R.string.receiver_instandby);
				labelTime.setVisibility(View.GONE);
				labelAfter.setVisibility(View.GONE);
				imgButton.setVisibility(View.GONE);
				button.setVisibility(View.GONE);
				progressBar.setVisibility(View.GONE);
			}

			// setOnClickListener replaces any ChannelClickListener left over from an earlier
			// event, so a status row does not open the details of a previous event.
			View row = contentView.findViewById(R.id.tableRowNowPlaying);
			row.setOnClickListener(new NoOpClickListener());
			row.setOnLongClickListener(new NoOpLongClickListenerAlt());
			return;
		}

		// The title "*****" is treated as no EPG data; found stays false, which skips the time and
		// progress block below.
		boolean found = true;
		if (lastZapEvent.getTitle() == null || lastZapEvent.getTitle().equals("*****")) {
			found = false;
			label.setText(mainActivity.getResources().getString(R.string.no_epg_data2));
			labelTime.setText(R.string.waiting_on_update);
			labelAfter.setVisibility(View.GONE);
			progressBar.setVisibility(View.GONE);
		} else {
			label.setText(lastZapEvent.getTitle());
		}

		// The picon or name is bound in both cases, whether or not EPG data was found.
		bindPicon(lastZapEvent.getServiceRef(), lastZapEvent.getServiceName(), imgButton, button, mainActivity);

		if (!isDefaultZap) {
			if (Preferences.getInstance().getBoolean2("check_showpreview_remote", true)) {
				PreviewTask pdInfo = new PreviewTask(AppController.getInstance(mainActivity).getScreenWidth(), Preferences.getInstance().getBoolean2("check_screen_video_remote", true), Preferences.getInstance().getBoolean2("check_screen_osd_remote", true));
				TaskManager.getInstance(mainActivity).addTask(pdInfo);
			}
		} else {
			if (Preferences.getInstance().getBoolean2("check_showpreview_zap", true)) {
				PreviewTask pdInfo = new PreviewTask(AppController.getInstance(mainActivity).getScreenWidth(), Preferences.getInstance().getBoolean2("check_screen_video_zap", true), Preferences.getInstance().getBoolean2("check_screen_osd_zap", true));
				TaskManager.getInstance(mainActivity).addTask(pdInfo);
			}
		}

		// Recording example: size 3221225472 bytes divided by 1024³ gives 3.0 GB, and duration
		// 5400 divided by 60 gives 90, so the text reads date, time, then "(90 <minutes> / 3.0
		// GB)".
		if (isRecording) {
			String timeString;
			Date startTime = lastZapEvent.startTime;
			NumberFormat formatter;
			String startString;

			startString = AppController.getInstance(mainActivity).formatDate(startTime, false);
			timeString = startString + " " + DatabaseHelper.getTimeFormat().format(startTime);
			progressBar.setVisibility(View.GONE);
			// Double.valueOf widens the size before dividing, so the result keeps its fraction;
			// 1610612736 bytes prints as "1.5" with the "#0.0" pattern.
			double sizeGB = Double.valueOf(lastZapEvent.size) / (1024 * 1024 * 1024);
			formatter = new DecimalFormat("#0.0");
			labelTime.setText(timeString + " (" + (lastZapEvent.duration / 60) + " " + mainActivity.getString(R.string.minutes_short) + " / " + formatter.format((sizeGB)) + " GB" + ")");
			labelAfter.setText(AppController.combineTextLimited(lastZapEvent.descriptionShort, lastZapEvent.descriptionLong, 200));
		} else if (found) {
			// Live event: the start–end range and the length in minutes are shown, and the
			// progress bar counts minutes.
			DateFormatter timeFormat = DatabaseHelper.getTimeFormat();
			if ((lastZapEvent != null) && timeFormat != null) {
				labelTime.setText(timeFormat.format(lastZapEvent.startTime) + " - " + timeFormat.format(lastZapEvent.endTime) + " " + mainActivity.getString(R.string.oclock) + " (" + (lastZapEvent.duration / 60) + " " + mainActivity.getString(R.string.minutes_short) + ")");
			}
			labelAfter.setText(AppController.combineTextLimited(lastZapEvent.descriptionShort, lastZapEvent.descriptionLong, 200));
			// Example: duration 5400 and a start 45 minutes ago give max 90 and progress 45;
			// before the start the difference is negative, and ProgressBar clamps it to 0.
			progressBar.setMax(lastZapEvent.duration / 60);

			Date nowTime = new Date();
			long list = nowTime.getTime();
			long list2 = lastZapEvent.startTime.getTime();
			long diff = list - list2;
			progressBar.setProgress((int) (diff / 1000 / 60));
		}

		// A row with full event data opens the detail view on click; a long press is left
		// unconsumed.
		View row = contentView.findViewById(R.id.tableRowNowPlaying);
		row.setOnClickListener(new ChannelClickListener(zapper, mainActivity, lastZapEvent));
		row.setOnLongClickListener(new NoOpLongClickListener());
	}

	/**
	 * The picon image is used only when the picon preference is on (default true) and
	 * AppController has one for the reference; otherwise a text button with the service name takes
	 * its place.
	 */
	public static void bindPicon(String serviceRef, String serviceName, ImageButton imgButton, Button button, MainActivity mainActivity) {
		if (Preferences.getInstance().getBoolean2("check_usepicons", true) && AppController.getInstance(mainActivity).hasPicon(serviceRef)) {
			imgButton.setImageBitmap(AppController.getInstance(mainActivity).getPicon(serviceRef, false));
			button.setVisibility(View.GONE);
			imgButton.setVisibility(View.VISIBLE);
		} else {
			imgButton.setVisibility(View.GONE);
			button.setVisibility(View.VISIBLE);
			button.setText(serviceName);
		}
	}

	/**
	 * Returns early when remote previews are off, or when there is no bitmap and cleanup is false;
	 * in that path onlyRemoveIf clears the image and hides both the image and the row. Otherwise
	 * both become visible and the image changes only for a non-null bitmap. Example: (null, true,
	 * view, true) hides everything when previews are off, but keeps the old image visible when
	 * they are on.
	 */
	public static void showScreenshot(Bitmap bitmap, boolean cleanup, View contentView, boolean onlyRemoveIf) {
		if (!Preferences.getInstance().getBoolean2("check_showpreview_remote", true) || (!cleanup && bitmap == null)) {
			if (onlyRemoveIf) {
				ImageView preview = contentView.findViewById(R.id.imageViewScreenshot);
				preview.setImageBitmap(null);
				contentView.findViewById(R.id.imageViewScreenshot).setVisibility(View.GONE);
				contentView.findViewById(R.id.tableRowNowPlaying).setVisibility(View.GONE);
			}
			return;
		}

		contentView.findViewById(R.id.imageViewScreenshot).setVisibility(View.VISIBLE);
		contentView.findViewById(R.id.tableRowNowPlaying).setVisibility(View.VISIBLE);

		if (bitmap != null) {
			ImageView preview = contentView.findViewById(R.id.imageViewScreenshot);
			preview.setImageBitmap(bitmap);
		}
	}

	/**
	 * The row stays hidden until ACTIVE_EVENT_INFORMATION arrives; that handler also hides the
	 * loading indicator shown here.
	 */
	@Override
	public void refresh() {
		contentView.findViewById(R.id.tableRowNowPlaying).setVisibility(View.GONE);

		if (Preferences.getInstance().getBoolean2("check_showpreview_remote", true)) {
			contentView.findViewById(R.id.progressBarLoadingTV).setVisibility(View.VISIBLE);
			TaskManager.getInstance(mainActivity).addTask(new RefreshTask(4));
		}
		AppController.getInstance(mainActivity).saveLocations(this.getClass().toString(), "REFRESH_FINISHED");
	}

	/**
	 * The window token comes from the menu_search view; if that view is absent, nothing is done,
	 * and any exception is caught without being reported.
	 */
	public void hideKeyboard() {
		try {
			if (mainActivity != null) {
				View view = mainActivity.findViewById(R.id.menu_search);
				if (view == null) {
					return;
				}

				AppController.log("Hide keyboard", false, false, false);

				InputMethodManager input = (InputMethodManager) mainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
				input.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
		}
		catch (Exception e) {
		}
	}

	/**
	 * Opens the system create-document picker for a PNG named "screenshot.png"; the file itself is
	 * written in onActivityResult when the result comes back with request code 10004.
	 */
	public void saveScreenshot() {
		AppController.getInstance(mainActivity).checkStoragePermission(mainActivity);

		try {
			if (screenshot != null) {
				Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				intent.setType("image/png");

				intent.putExtra(Intent.EXTRA_TITLE, "screenshot.png");

				// EXTRA_INITIAL_URI is set only on Android Q and later, pointing the picker at the
				// Pictures folder of primary external storage.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
					intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, DocumentsContract.buildDocumentUri("com.android.externalstorage.documents", "primary:" + Environment.DIRECTORY_PICTURES));
				}
				startActivityForResult(intent, 10004);
			}
		}
		catch (Exception e) {
			AppController.log(e.getMessage(), false, false, false);
		}
	}

	@Override
	public String getTitle() {
		return mainActivity.getString(R.string.actionbar_remote_control);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only a successful result for the screenshot request that comes with returned data leads
		// to writing the file.
		if (requestCode == 10004 && resultCode == Activity.RESULT_OK && data != null) {
			// The URI of the created document comes with the returned intent.
			Uri uri = null;
			if (data != null) {
				uri = data.getData();

				if (uri != null) {
					OutputStream os = null;

					try {
						os = mainActivity.getContentResolver().openOutputStream(uri);
						// PNG is lossless, so the quality value 100 has no effect on the output.
						screenshot.compress(Bitmap.CompressFormat.PNG, 100, os);

						Toast.makeText(mainActivity, getAppResources().getString(R.string.screenshot_saved), Toast.LENGTH_LONG).show();
					}
					catch (Exception e) {
						AppController.logException("Exception in saveScreenshot 1", e);
					}
					finally {
						// The stream is closed in finally so it is released even when compressing
						// or showing the toast throws; a failure to close is only logged.
						try {
							if (os != null) {
								os.close();
							}
						}
						catch (Exception e) {
							AppController.logException("Exception in saveScreenshot 2", e);
						}
					}
				}
			}
		}
	}

	@Override
	public View getContentView() {
		return contentView;
	}

	/**
	 * This screen keeps no event list of its own, so it reports no current event and an empty
	 * list.
	 */
	@Override
	public EpgEvent getCurrentEvent() {
		return null;
	}

	@Override
	public List<EpgEvent> getEvents() {
		return new ArrayList<>();
	}

	/**
	 * Returns the first bouquet from AppController, or null when the list is null or empty.
	 */
	@Override
	public ServiceList getBouquet() {
		List<ServiceList> mBouquets = AppController.getInstance(mainActivity).getBouquets();
		if (mBouquets != null) {

			if (mBouquets.size() > 0) {
				return mBouquets.get(0);
			}

			if (mBouquets.size() > 0) {
				return mBouquets.get(0);
			}
		}
		return null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
		// Registration happens here and is undone in onDestroyView, so events are received only
		// while the view exists.
		AppController.getInstance(mainActivity).addListener(this);

		contentView = inflater.inflate(R.layout.fragment_control_remote, container, false);

		viewHelper = new RemoteAdapter(mainActivity, contentView);
		// The now-playing row starts hidden and is shown again only by ACTIVE_EVENT_INFORMATION or
		// showScreenshot.
		contentView.findViewById(R.id.tableRowNowPlaying).setVisibility(View.GONE);
		return contentView;
	}

	@Override
	public void onDestroy() {
		hideKeyboard();
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		// Unregistering here stops later property events from reaching a view that has been
		// destroyed.
		AppController.getInstance(mainActivity).removeListener(this);
		super.onDestroyView();
	}

	@Override
	public void onFinishAction() {

	}

	@Override
	public void onPause() {
		hideKeyboard();

		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Each resume hides the row and, when remote previews are on, queues a fresh RefreshTask.
		refresh();
	}

	/**
	 * Dispatches on the property name; each branch runs only while this fragment is current and
	 * posts its view changes to the UI thread.
	 */
	@Override
	public void propertyChange(final PropertyChangeEvent event) {

		if ("ACTIVE_EVENT_INFORMATION".equals(event.getPropertyName()) && isCurrentFragment()) {
			mainActivity.runOnUiThread(new Runnable() {

				public void run() {
					contentView.findViewById(R.id.progressBarLoadingTV).setVisibility(View.GONE);

					if (Preferences.getInstance().getBoolean2("check_showpreview_remote", true)) {
						contentView.findViewById(R.id.tableRowNowPlaying).setVisibility(View.VISIBLE);
						// Passes false for isDefaultZap, so any preview task uses the "_remote"
						// preference keys.
						bindNowPlaying((EpgEvent) event.getNewValue(), contentView, mainActivity, RemoteControlFragment.this, false, false);
					}
				}
			});
		} else if ("CONTROL_REMOTE_FINISHED".equals(event.getPropertyName()) && isCurrentFragment()) {
			mainActivity.runOnUiThread(new Runnable() {

				public void run() {
					viewHelper.loadLabelTexts();
				}
			});
		} else if ("ACTIVE_SCREENSHOT".equals(event.getPropertyName()) && isCurrentFragment()) {
			mainActivity.runOnUiThread(new Runnable() {

				public void run() {
					if (event.getNewValue() != null) {
						// The bitmap is kept so saveScreenshot can write it later; a null value
						// leaves the previous screenshot in place.
						screenshot = (Bitmap) event.getNewValue();
						showScreenshot(screenshot, false, contentView, false);
						screenshot.getHeight();
					}
				}
			});
		} else if ("VIEWSETTINGS_CHANGED".equals(event.getPropertyName()) && isCurrentFragment()) {
			mainActivity.runOnUiThread(new Runnable() {

				public void run() {
					// The adapter is rebuilt before the screenshot cleanup and refresh, so the new
					// settings take effect on this view.
					viewHelper = new RemoteAdapter(mainActivity, contentView);
					showScreenshot(null, true, contentView, true);
					refresh();
				}
			});
		} else if ("POWER_TASK_FINISHED".equals(event.getPropertyName()) && isCurrentFragment()) {
			mainActivity.runOnUiThread(new Runnable() {

				public void run() {
					// After a power task, refresh hides the row and requests new data, so the row
					// shows the receiver's new state.
					refresh();
				}
			});
		}
	}

}

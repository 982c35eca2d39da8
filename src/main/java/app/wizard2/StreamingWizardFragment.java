/*
 * Drives the wizard page where the streaming host, ports, player app, transcoding options, HTTPS
 * flags and logins are set. bindViews restores the controls from Preferences and attaches change
 * listeners that show or hide dependent rows and swap default ports. saveSettings writes the
 * controls back to Preferences and then either starts ConnectionCheckTask or goes straight to
 * finishOrAdvance. ConnectionCheckTask probes the saved host and ports off the UI thread, and in
 * onPostExecute it either shows an error dialog or moves the wizard on. The static currentView is
 * shared by saveSettings and propertyChange, so bindViews must run before either, and
 * onDestroyView clears it.
 */
package app.wizard2;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.adapters.StreamingProfileAdapter;
import app.epg.AppController;
import app.epg.DreamEpgConnection;
import app.main.Preferences;
import app.wizard.WizardFragment;

import de.zenrotec.dreamepg.WizardActivityMaterial;
import de.zenrotec.dreamepg.player.R;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class StreamingWizardFragment extends WizardFragment implements PropertyChangeListener
{
	/**
	 * Static and set by bindViews. saveSettings and propertyChange look up views through it, so
	 * bindViews must have run first. It keeps the last bound view until the view is destroyed.
	 */
	public static View		currentView;

	/**
	 * Set the first time showHttpsWarning shows its dialog, so that dialog appears at most once
	 * per fragment instance.
	 */
	public boolean httpsWarningShown = false;

	/**
	 * Set by showHttpsSvcWarning, which both the channel and the transcoding HTTPS switches call,
	 * so a single dialog covers both switches.
	 */
	public boolean httpsSvcWarningShown = false;

	/**
	 * Created in bindViews only when alarmsDisabled and hdIconEnabled are both set; propertyChange
	 * reads its profiles list.
	 */
	public StreamingProfileAdapter	profileAdapter;

	/**
	 * Returns the default service port: 443 in demo mode, otherwise 9981 when hdIconEnabled is set
	 * and 8001 when it is not. The HTTPS channel switch and the transcoding type spinner compare
	 * against this value or fall back to it, so changing it also changes which port they treat as
	 * the default.
	 */
	public static String getDefaultPort()
	{
		if (AppController.getInstance(getAppActivity()).isDemo())
			return "443";

		String port = "8001";

		// The returned instance is discarded; the static flag is read directly on the next line.
		AppController.getInstanceWithoutContext();
		if (AppController.hdIconEnabled)
		{
			port = "9981";
		}

		return port;
	}

	@Override
	public final int getLayoutId()
	{
		// Supplies the layout whose view ids bindViews and saveSettings look up.
		return R.layout.wizard_04_streaming;
	}
	
	/**
	 * Finish wizard or advance to next page
	 */
	public static void finishOrAdvance()
	{
		// Stream mode finishes the activity and returns. The profile-mode check below does not
		// run then.
		if (getWizardActivity().isStreamMode())
		{
			getWizardActivity().finish();
			return;
		}

		// In profile mode with newProfileSet, a profile_type of "External" finishes the activity
		// and any other value moves to the next slide. Without newProfileSet, the activity
		// finishes.
		if (getWizardActivity().isProfileMode())
		{
			if (WizardActivityMaterial.newProfileSet)
			{
				if ("External".equals(Preferences.init(getAppActivity()).getString("profile_type", "")))
				{
					getWizardActivity().finish();
				}
				else
				{
					getWizardActivity().nextSlideSilently();
				}
			}
			else
			{
				getWizardActivity().finish();
			}
		}
		else
			getWizardActivity().nextSlideSilently();
	}
	
	/**
	 * Copies the page's controls into Preferences, then either starts ConnectionCheckTask or
	 * navigates directly. The host and ports must be written before the task starts, because
	 * doInBackground reads them from Preferences, not from the views. Every path returns false;
	 * navigation happens through finishOrAdvance, the task or the activity's finish call.
	 */
	@Override
	public final boolean saveSettings()
	{
		var editTextHost = (EditText) currentView.findViewById(R.id.editTextWizardServer);
		var editTextMoviePort = (EditText) currentView.findViewById(R.id.editTextWizardPortMovie);
		var editTextPort = (EditText) currentView.findViewById(R.id.editTextWizardPortService);
		var editTextPassword = (EditText) currentView.findViewById(R.id.editTextWizardStreamPassword);
		var editTextUser = (EditText) currentView.findViewById(R.id.editTextWizardStreamUser);
		var switchDisable = (CheckBox) currentView.findViewById(R.id.checkBoxWizardDisableForProfile);
		var switchTranscode = (CheckBox) currentView.findViewById(R.id.checkBoxWizardTranscoding);
		var switchTranscodeParams = (CheckBox) currentView.findViewById(R.id.checkBoxWizardTranscodingParams);
		var switchHttps = (CheckBox) currentView.findViewById(R.id.checkBoxWizardHTTPS);
		var switchHttpsChannels = (CheckBox) currentView.findViewById(R.id.checkBoxWizardHTTPSChannels);
		var switchHttpsTranscoding = (CheckBox) currentView.findViewById(R.id.checkBoxWizardHTTPSTranscoding);
		var switchStreamLogin = (CheckBox) currentView.findViewById(R.id.checkBoxWizardStreamLogin);
		var editTextTranscodingPort = (EditText) currentView.findViewById(R.id.editTextWizardTranscodingPort);
		var textTranscodeUser = (EditText) currentView.findViewById(R.id.editTextWizardTranscodeUser);
		var textTranscodePassword = (EditText) currentView.findViewById(R.id.editTextWizardTranscodePassword);
		var switchTranscodeLogin = (CheckBox) currentView.findViewById(R.id.checkBoxWizardTranscodeLogin);
		var streamingApps = getAppResources().getStringArray(R.array.pref_streaming_value);
		var framerateValues = getAppResources().getStringArray(R.array.pref_transcoding_framerate_value);
		var bitrateValues = getAppResources().getStringArray( R.array.pref_transcoding_bitrate_value);
		var resValues = getAppResources().getStringArray( R.array.pref_transcoding_resolution);
		var codecValues = getAppResources().getStringArray( R.array.pref_transcoding_codec);
		var streamingList = (Spinner) currentView.findViewById(R.id.spinner_wizard_streamingapp);
		// Spinner positions must line up with pref_streaming_value: for example, position 2 stores
		// the third array entry as global_player.
		var appSet = streamingApps[streamingList.getSelectedItemPosition()];

		Preferences.init(getAppActivity()).setString("global_player", appSet);

		Spinner transcodingBeh = (Spinner) currentView.findViewById(R.id.spinner_wizard_transcode_options);
		Spinner transcodingType = (Spinner) currentView.findViewById(R.id.spinner_wizard_transcode_type);
		Spinner transcodingFramerate = (Spinner) currentView.findViewById(R.id.spinner_wizard_transcode_framerate);
		Spinner transcodingBitrate = (Spinner) currentView.findViewById(R.id.spinner_wizard_transcode_bitrate);
		Spinner transcodingRes = (Spinner) currentView.findViewById(R.id.spinner_wizard_transcode_resolution);
		Spinner transcodingCodec = (Spinner) currentView.findViewById(R.id.spinner_wizard_transcode_codec);

		// Behaviour and type are stored as the spinner position in text form, such as "1", while
		// framerate, bitrate, resolution and codec store the matching array value. bindViews reads
		// each one back the same way.
		Preferences.init(getAppActivity()).setString("transcoding_behaviour", transcodingBeh.getSelectedItemPosition() + "");

		Preferences.init(getAppActivity()).setString("transcoding_type", transcodingType.getSelectedItemPosition() + "");

		Preferences.init(getAppActivity()).setString("transcoding_framerate", framerateValues[transcodingFramerate.getSelectedItemPosition()]);

		Preferences.init(getAppActivity()).setString("transcoding_bitrate", bitrateValues[transcodingBitrate.getSelectedItemPosition()]);

		Preferences.init(getAppActivity()).setString("transcoding_resolution", resValues[transcodingRes.getSelectedItemPosition()]);

		Preferences.init(getAppActivity()).setString("transcoding_codec", codecValues[transcodingCodec.getSelectedItemPosition()]);

		Preferences.init(getAppActivity()).setBoolean("transcoding_enabled", switchTranscode.isChecked());

		Preferences.init(getAppActivity()).setBoolean("transcoding_params_enabled", switchTranscodeParams.isChecked());

		Preferences.init(getAppActivity()).setBoolean("check_https_stream", switchHttps.isChecked());

		// On save, HTTPS warnings appear only outside profile mode, and each appears at most once
		// per fragment because of its flag.
		if (switchHttps.isChecked() && !getWizardActivity().isProfileMode())
		{
			showHttpsWarning();
		}

		Preferences.init(getAppActivity()).setBoolean("check_https_stream_svc", switchHttpsChannels.isChecked());

		if (switchHttpsChannels.isChecked() && !getWizardActivity().isProfileMode())
		{
			showHttpsSvcWarning();
		}

		Preferences.init(getAppActivity()).setBoolean("check_https_transcode", switchHttpsTranscoding.isChecked());

		// The transcoding HTTPS switch shares the service warning and its flag, so if the channel
		// warning has already appeared, nothing appears here.
		if (switchHttpsTranscoding.isChecked() && !getWizardActivity().isProfileMode())
		{
			showHttpsSvcWarning();
		}

		Preferences.init(getAppActivity()).setString("port_transcoding", editTextTranscodingPort.getText().toString());
		
		// Credentials are written only while the login box is checked. When it is unchecked,
		// previously saved credentials stay in place and only the flag below turns off.
		if (switchStreamLogin.isChecked())
		{
			Preferences.init(getAppActivity()).setString("edittext_user_stream", editTextUser.getText().toString().trim());
			Preferences.init(getAppActivity()).setString("edittext_password_stream", editTextPassword.getText().toString());
		}
		
		Preferences.init(getAppActivity()).setBoolean("check_useauthentication_stream", switchStreamLogin.isChecked());

		if (switchTranscodeLogin.isChecked())
		{
			Preferences.init(getAppActivity()).setString("edittext_user_transcode", textTranscodeUser.getText().toString().trim());
			Preferences.init(getAppActivity()).setString("edittext_password_transcode", textTranscodePassword.getText().toString());
		}
		
		Preferences.init(getAppActivity()).setBoolean("check_useauthentication_transcode", switchTranscodeLogin.isChecked());

		// In profile mode with the disable box checked, only the flag is saved and the host and
		// port fields are not stored.
		if (getWizardActivity().isProfileMode() && switchDisable.isChecked())
		{
			Preferences.init(getAppActivity()).setBoolean("streaming_disabled", true);
		}
		else
		{
			// Strip protocols
			if (editTextHost.getText().toString().contains("http://") || editTextHost.getText().toString().contains("https://")
					|| editTextHost.getText().toString().contains("ftp://"))
			{
				editTextHost.setText(editTextHost.getText().toString().replace("http://", "").replace("https://", "")
						.replace("ftp://", "").trim());
			}

			// Remove port from host if it was included (IPv6 addresses in brackets are kept)
			if ((!editTextHost.getText().toString().contains("[") || !editTextHost.getText().toString().contains("]"))
					&& editTextHost.getText().toString().contains(":"))
			{
				editTextHost.setText(editTextHost.getText().toString().substring(0, editTextHost.getText().toString().indexOf(":")));
			}

			Preferences.init(getAppActivity()).setBoolean("streaming_disabled", false);
			// Spaces are removed from the host and both ports before storing, so a port typed as
			// "80 80" is saved as "8080".
			Preferences.init(getAppActivity()).setString("edittext_host_streaming", editTextHost.getText().toString().trim().replace("http://", "").replace("https://", "").replace(" ", ""));
			Preferences.init(getAppActivity()).setString("edittext_port_streaming_service", editTextPort.getText().toString().replace(" ", "").trim());
			Preferences.init(getAppActivity()).setString("edittext_port_streaming_movie", editTextMoviePort.getText().toString().replace(" ", "").trim());
		}

		// The check runs whenever the disable box is unchecked, including when that box is hidden.
		// The progress dialog is handed to the task, which dismisses it in onPostExecute, and the
		// task runs on the controller's thread pool rather than the default AsyncTask executor.
		if (!switchDisable.isChecked())
		{
			var progressDlg = AppController.getInstance(getAppActivity()).showProgressDialog(R.string.check_connection, getAppActivity(),
				R.style.Theme_ZenroTec_Material_Alert_Dialog_Light);
			new ConnectionCheckTask(this, progressDlg).executeOnExecutor(AppController.getInstance(getContext()).getThreadPool());
		}
		else
		{
			// Skipping connectivity test - action depends on mode
			if (getWizardActivity().isProfileMode())
			{
				// In profile mode, alarmsDisabled finishes the activity at once and bypasses the
				// next-slide path in finishOrAdvance.
				AppController.getInstanceWithoutContext();
				if (AppController.alarmsDisabled)
				{
					getWizardActivity().finish();
				}
				else
				{
					finishOrAdvance();
				}
			}
			else
			{
				finishOrAdvance();
			}
		}

		AppController.getInstanceWithoutContext();
		// This runs right after the task starts, without waiting for it. No selection, or position
		// 0 of the profile spinner, stores an empty tvhprofile; any other position stores the
		// entry's name, which propertyChange later maps back to a position counted from 1.
		if (AppController.hdIconEnabled)
		{
			var profile = (Spinner) currentView.findViewById(R.id.spinner_profile);
			if (profile.getSelectedItem() == null)
				Preferences.init(getAppActivity()).setString("tvhprofile", "");
			else
			{
				var profileName = profile.getSelectedItem().toString();
				if (profile.getSelectedItemPosition() == 0)
					Preferences.init(getAppActivity()).setString("tvhprofile", "");
				else
					Preferences.init(getAppActivity()).setString("tvhprofile", profileName);
			}
		}

		return false;
	}

	/**
	 * Restores the controls from Preferences and wires their listeners, and the order of these
	 * steps matters. A listener attached before setChecked also runs for a restored value that
	 * differs from the unchecked start state. The HTTPS listeners are attached only after
	 * restoring, so loading saved state neither rewrites ports nor shows warnings.
	 */
	@Override
	public final void bindViews(View view)
	{
		// Stored first so that saveSettings and propertyChange, which both read it, work with this
		// view.
		currentView = view;

		DreamEpgConnection.getInstance().resources = getAppResources();

		// Register for Profile Detection Callback
		AppController.getInstance(getAppActivity()).addListener(this);

		var width = getScreenWidth();

		var editTextHost = (EditText) view.findViewById(R.id.editTextWizardServer);
		var editTextHostMoviePort = (EditText) view.findViewById(R.id.editTextWizardPortMovie);
		var editTextServicePort = (EditText) view.findViewById(R.id.editTextWizardPortService);
		var switchDisable = (CheckBox) view.findViewById(R.id.checkBoxWizardDisableForProfile);
		var switchTranscode = (CheckBox) view.findViewById(R.id.checkBoxWizardTranscoding);
		var switchTranscodeParams = (CheckBox) view.findViewById(R.id.checkBoxWizardTranscodingParams);
		var switchHttps = (CheckBox) view.findViewById(R.id.checkBoxWizardHTTPS);
		var switchHttpsChannels = (CheckBox) view.findViewById(R.id.checkBoxWizardHTTPSChannels);
		var switchHttpsTranscoding = (CheckBox) view.findViewById(R.id.checkBoxWizardHTTPSTranscoding);
		var switchLogin = (CheckBox) view.findViewById(R.id.checkBoxWizardStreamLogin);
		var switchTranscodeLogin = (CheckBox) view.findViewById(R.id.checkBoxWizardTranscodeLogin);
		var textTranscodingPort = (EditText) view.findViewById(R.id.editTextWizardTranscodingPort);
		var textTranscodeBehaviour = (TextView) view.findViewById(R.id.textViewTranscodingBehaviour);
		var textTranscodePort = (TextView) view.findViewById(R.id.textViewTranscodingPort);
		var textTranscodeType = (TextView) view.findViewById(R.id.textViewTranscodingType);
		var textTranscodeFrames = (TextView) view.findViewById(R.id.textViewTranscodingFrames);
		var textTranscodeRes = (TextView) view.findViewById(R.id.textViewTranscodingResolution);
		var textTranscodeBitrate = (TextView) view.findViewById(R.id.textViewTranscodingBitrate);
		var textTranscodeCodec = (TextView) view.findViewById(R.id.textViewTranscodingCodec);
		var textTranscodeUser = (EditText) view.findViewById(R.id.editTextWizardTranscodeUser);
		var textTranscodePassword = (EditText) view.findViewById(R.id.editTextWizardTranscodePassword);
		var textTranscodeUserLabel = (TextView) view.findViewById(R.id.textViewUsernameTranscode);
		var textTranscodePasswordLabel = (TextView) view.findViewById(R.id.textViewTranscodePassword);

		AppController.getInstance(getAppActivity()).addListener(this);

		var streamingList = (Spinner) view.findViewById(R.id.spinner_wizard_streamingapp);
		var transcodingBeh = (Spinner) view.findViewById(R.id.spinner_wizard_transcode_options);
		var transcodingFramerate = (Spinner) view.findViewById(R.id.spinner_wizard_transcode_framerate);
		var transcodingBitrate = (Spinner) view.findViewById(R.id.spinner_wizard_transcode_bitrate);
		var transcodingRes = (Spinner) view.findViewById(R.id.spinner_wizard_transcode_resolution);
		var transcodingCodec = (Spinner) view.findViewById(R.id.spinner_wizard_transcode_codec);
		var transcodingType = (Spinner) view.findViewById(R.id.spinner_wizard_transcode_type);
		var profile = (Spinner) view.findViewById(R.id.spinner_profile);

		var streamingApps = getAppResources().getStringArray(R.array.pref_streaming_value);
		var framerateValues = getAppResources().getStringArray(R.array.pref_transcoding_framerate_value);
		var bitrateValues = getAppResources().getStringArray( R.array.pref_transcoding_bitrate_value);
		var resValues = getAppResources().getStringArray( R.array.pref_transcoding_resolution);
		var codecValues = getAppResources().getStringArray( R.array.pref_transcoding_codec);

		// The port fields and the four transcoding-detail spinners each get 40% of the screen
		// width, for example 432 px on a 1080 px screen.
		editTextHostMoviePort.getLayoutParams().width = (int) (0.4 * width);
		editTextServicePort.getLayoutParams().width = (int) (0.4 * width);

		transcodingFramerate.getLayoutParams().width = (int) (0.4 * width);
		transcodingBitrate.getLayoutParams().width = (int) (0.4 * width);
		transcodingRes.getLayoutParams().width = (int) (0.4 * width);
		transcodingCodec.getLayoutParams().width = (int) (0.4 * width);

		// Shows the transcoding rows while transcoding is checked. The detail spinners and labels
		// also need the params box, and the transcode login fields also need the login box, so a
		// row shows only when all of its switches are on.
		var switchTranscodeListener = new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				textTranscodingPort.setVisibility(toVisibility(isChecked));
				switchTranscodeParams.setVisibility(toVisibility(isChecked));
				transcodingFramerate.setVisibility(toVisibility(isChecked && switchTranscodeParams.isChecked()));
				transcodingBitrate.setVisibility(toVisibility(isChecked && switchTranscodeParams.isChecked()));
				transcodingRes.setVisibility(toVisibility(isChecked && switchTranscodeParams.isChecked()));
				transcodingCodec.setVisibility(toVisibility(isChecked && switchTranscodeParams.isChecked()));
				textTranscodeBehaviour.setVisibility(toVisibility(isChecked));
				textTranscodeType.setVisibility(toVisibility(isChecked));
				textTranscodePort.setVisibility(toVisibility(isChecked));

				transcodingBeh.setVisibility(toVisibility(isChecked));
				transcodingType.setVisibility(toVisibility(isChecked));
				textTranscodeFrames.setVisibility(toVisibility(isChecked && switchTranscodeParams.isChecked()));
				textTranscodeRes.setVisibility(toVisibility(isChecked && switchTranscodeParams.isChecked()));
				textTranscodeCodec.setVisibility(toVisibility(isChecked && switchTranscodeParams.isChecked()));
				textTranscodeBitrate.setVisibility(toVisibility(isChecked && switchTranscodeParams.isChecked()));

				textTranscodeUserLabel.setVisibility(toVisibility(isChecked && switchTranscodeLogin.isChecked()));
				textTranscodePasswordLabel.setVisibility(toVisibility(isChecked && switchTranscodeLogin.isChecked()));
				textTranscodeUser.setVisibility(toVisibility(isChecked && switchTranscodeLogin.isChecked()));
				textTranscodePassword.setVisibility(toVisibility(isChecked && switchTranscodeLogin.isChecked()));
				switchTranscodeLogin.setVisibility(toVisibility(isChecked));
				switchHttpsTranscoding.setVisibility(toVisibility(isChecked));

				// Focus moves to the transcoding port field on every toggle, in either direction.
				textTranscodingPort.requestFocus();

				if (isChecked)
				{
					// The hint flag is saved before the dialog is shown, so the dialog appears
					// only while transcoding_hint is unset, even if show() fails.
					if (!Preferences.init(getContext()).getBoolean("transcoding_hint", false))
					{
						Preferences.init(getContext()).setBoolean("transcoding_hint", true);

						var activity = getAppActivity();
						AppController.getInstanceWithoutContext();
						var alert = new AlertDialog.Builder(activity, R.style.Theme_ZenroTec_Material_Alert_Dialog_Light);
						alert.setTitle(R.string.transcoding_warning_title);
						alert.setMessage(R.string.transcoding_warning_msg);
						alert.setPositiveButton(R.string.ok, null);
						var alertDialog = alert.create();

						// Exceptions from show() are swallowed so that a dialog failure does not
						// abort the toggle handling.
						try
						{
							alertDialog.show();
						}
						catch (Exception e)
						{
						}
					}
				}
			}

		};

		switchTranscode.setOnCheckedChangeListener(switchTranscodeListener);
		// The listener is attached before the saved value is restored, so a saved true runs it,
		// and may show the transcoding hint during binding. A saved false leaves the box unchanged
		// and fires nothing, which is why the block further down sets the transcoding rows
		// explicitly.
		switchTranscode.setChecked(Preferences.init(getAppActivity()).getBoolean("transcoding_enabled", false));
		
		// Keeps the transcode user and password rows in step with both the login box and the
		// transcoding box. A CompoundButton holds only one change listener, so the listener
		// attached to this box further down replaces this one.
		switchTranscodeLogin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				textTranscodeUserLabel.setVisibility(toVisibility(switchTranscodeLogin.isChecked() && switchTranscode.isChecked()));
				textTranscodePasswordLabel.setVisibility(toVisibility(switchTranscodeLogin.isChecked() && switchTranscode.isChecked()));
				textTranscodeUser.setVisibility(toVisibility(switchTranscodeLogin.isChecked() && switchTranscode.isChecked()));
				textTranscodePassword.setVisibility(toVisibility(switchTranscodeLogin.isChecked() && switchTranscode.isChecked()));
			}

		});

		// Fall back to the old check_https_internal setting
		switchHttps.setChecked(Preferences.init(getAppActivity()).getBoolean("check_https_stream", Preferences.init(getAppActivity()).getBoolean("check_https_internal", false)));
		// These switches are restored before their listeners are attached, so loading them neither
		// changes ports nor shows warnings.
		switchHttpsChannels.setChecked(Preferences.init(getAppActivity()).getBoolean("check_https_stream_svc", false));
		switchHttpsTranscoding.setChecked(Preferences.init(getAppActivity()).getBoolean("check_https_transcode", false));

		// Shows or hides the detail rows when the params box changes, then scrolls to the bottom
		// so that newly shown rows come into view.
		var switchTranscodeListenerParams = new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				transcodingFramerate.setVisibility(toVisibility(isChecked && switchTranscodeParams.isChecked()));
				transcodingBitrate.setVisibility(toVisibility(isChecked));
				transcodingRes.setVisibility(toVisibility(isChecked));
				transcodingCodec.setVisibility(toVisibility(isChecked));
				textTranscodeBitrate.setVisibility(toVisibility(isChecked));
				textTranscodeRes.setVisibility(toVisibility(isChecked));
				textTranscodeCodec.setVisibility(toVisibility(isChecked));
				textTranscodeFrames.setVisibility(toVisibility(isChecked));

				var scrollView = (ScrollView) view.findViewById(R.id.scrollView);
				// The scroll is posted to run later on the UI thread instead of inline, so it
				// happens after the visibility change has been applied.
				scrollView.post(new ScrollToBottom(scrollView));
			}

		};

		switchTranscodeParams.setOnCheckedChangeListener(switchTranscodeListenerParams);
		// Restoring a saved true here runs the params listener, which shows the detail rows; the
		// visibility block further down then reapplies the combined rule with the transcoding box.
		switchTranscodeParams.setChecked(Preferences.init(getAppActivity()).getBoolean("transcoding_params_enabled", false));

		// The disable box appears only for a non-zero active profile in profile mode, and it stays
		// hidden when alarmsDisabled is set.
		boolean showWizardCheckProfile = getWizardActivity().isProfileMode() && (Preferences.init(getAppActivity()).activeProfile != 0);
		boolean hideWizardCheckProfile = false;
		if (showWizardCheckProfile)
		{
			AppController.getInstanceWithoutContext();
			hideWizardCheckProfile = AppController.alarmsDisabled;
		}
		if (showWizardCheckProfile && !hideWizardCheckProfile)
		{
			switchDisable.setVisibility(View.VISIBLE);

			// The toggle listener is attached before restoring, so a saved streaming_disabled of
			// true greys out the host, the ports, the app list and the HTTPS and transcoding
			// switches straight away.
			switchDisable.setOnCheckedChangeListener(new StreamingToggleListener(editTextHost, editTextHostMoviePort, editTextServicePort, streamingList, switchHttps, switchHttpsChannels, switchHttpsTranscoding, switchTranscode));
			switchDisable.setChecked(Preferences.init(getAppActivity()).getBoolean("streaming_disabled", false));
		}
		else
			switchDisable.setVisibility(View.GONE);

		// Each field falls back to the older _internal key, then to a fixed default; the service
		// port defaults to getDefaultPort and the transcoding port to 8002.
		editTextHost.setText(Preferences.init(getAppActivity()).getString("edittext_host_streaming", Preferences.init(getAppActivity()).getString("edittext_host_internal", "")));
		editTextServicePort.setText(Preferences.init(getAppActivity()).getString("edittext_port_streaming_service", getDefaultPort()));
		editTextHostMoviePort.setText(Preferences.init(getAppActivity()).getString("edittext_port_streaming_movie", Preferences.init(getAppActivity()).getString("edittext_port_internal", "80")));
		textTranscodingPort.setText(Preferences.init(getAppActivity()).getString("port_transcoding", "8002"));
		
		// The profile grid starts hidden and is shown only when alarmsDisabled and hdIconEnabled
		// are both set, which is also the only case that creates profileAdapter.
		view.findViewById(R.id.gridlayout_profile).setVisibility(View.GONE);
		// The app list and its label are hidden in all three branches. Only the middle branch
		// restores the list's selection and attaches a listener, and only the last branch hides
		// the transcoding box unconditionally.
		if (AppController.getInstance(getAppActivity()).alarmsDisabled)
		{
			streamingList.setVisibility(View.GONE);
			view.findViewById(R.id.text_streamingapp).setVisibility(View.GONE);
			view.findViewById(R.id.gridlayout_streamingapp).setVisibility(View.GONE);

			if (AppController.getInstance(getAppActivity()).hdIconEnabled)
			{
				switchTranscode.setVisibility(View.GONE);
				view.findViewById(R.id.textviewProfile).setVisibility(View.VISIBLE);
				view.findViewById(R.id.gridlayout_profile).setVisibility(View.VISIBLE);

				profileAdapter = new StreamingProfileAdapter(getAppActivity());
				profile.setAdapter(profileAdapter);
			}
		}
		else if (!AppController.getInstance(getAppActivity()).isLegacyDevice())
		{
			streamingList.setVisibility(View.GONE);
			view.findViewById(R.id.text_streamingapp).setVisibility(View.GONE);

			var appPref = Preferences.init(getAppActivity()).getString("global_player", "Internal");

			var appSet = false;

			var selected = 0;

			// Finds the index of the saved player: a match on the third entry leaves selected at
			// 2, and no match selects position 0.
			for (var elem : streamingApps)
			{
				if (elem.equals(appPref))
				{
					appSet = true;
					break;
				}

				selected++;
			}

			if (appSet)
				streamingList.setSelection(selected);
			else
				streamingList.setSelection(0);

			// If the player chosen is past position 2, is not "Ask" or "System", and its package
			// is not installed, a dialog is shown and the selection resets to position 1. That
			// reset fires this listener again with position 1, which skips the check, so it does
			// not loop.
			streamingList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
			{
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
				{
					var streamingApps = getAppResources().getStringArray(R.array.pref_streaming_value);
					var streamingLabels = getAppResources().getStringArray(R.array.pref_streaming_label);
					var app = streamingApps[pos];

					// label is the pref_streaming_label entry at the first index whose value
					// equals the chosen one, so the two arrays must be parallel.
					var label = "";
					var i = 0;
					for (var aApp : streamingApps)
					{
						if (aApp.equals(app))
						{
							label = streamingLabels[i];
							break;
						}

						i++;
					}

					if (pos > 2)
					{
						if (!AppController.getInstance(getAppActivity()).isPackageInstalled(app) && !"Ask".equals(app) && !"System".equals(app))
						{
							AppController.showNotInstalledDialog(getAppActivity(), label);
							streamingList.setSelection(1);
						}
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0)
				{

				}
			});
		}
		else
		{
			streamingList.setVisibility(View.GONE);
			view.findViewById(R.id.text_streamingapp).setVisibility(View.GONE);

			switchTranscode.setVisibility(View.GONE);
			view.findViewById(R.id.gridlayout_streamingapp).setVisibility(View.GONE);
		}

		// A non-zero active profile in profile mode gets the wizard_streaming_external text; every
		// other case gets wizard_streaming.
		var textViewDescription = (TextView) view.findViewById(R.id.textViewDesciption);

		if (getWizardActivity().isProfileMode() && Preferences.init(getAppActivity()).activeProfile != 0)
			textViewDescription.setText(getAppResources().getString(R.string.wizard_streaming_external));
		else
			textViewDescription.setText(getAppResources().getString(R.string.wizard_streaming));

		// Preferences.getInt takes the default first, here position 1, and the key second.
		transcodingBeh.setSelection(Preferences.init(getAppActivity()).getInt(1, "transcoding_behaviour"));

		// Framerate and bitrate entries go through Integer.parseInt, so both value arrays must
		// hold plain integers or bindViews throws NumberFormatException. A saved value with no
		// match selects index 3 here and index 5 for bitrate; resolution and codec fall back to
		// index 0.
		var framerateSet = Preferences.init(getAppActivity()).getInt(29970, "transcoding_framerate");
		var framerateIndex = 0;
		var framerateFound = false;
		for (var framerateString : framerateValues)
		{
			var framerate = Integer.parseInt(framerateString);
			if (framerate == framerateSet)
			{
				framerateFound = true;
				break;
			}

			framerateIndex++;
		}

		if (framerateFound)
			transcodingFramerate.setSelection(framerateIndex);
		else
			transcodingFramerate.setSelection(3);

		var resSet = Preferences.init(getAppActivity()).getString("transcoding_resolution", "1280x720");
		var resIndex = 0;
		var resFound = false;
		for (var resString : resValues)
		{
			if (resString.equals(resSet))
			{
				resFound = true;
				break;
			}

			resIndex++;
		}

		if (resFound)
			transcodingRes.setSelection(resIndex);
		else
			transcodingRes.setSelection(0);

		var codecSet = Preferences.init(getAppActivity()).getString("transcoding_codec", "Auto");
		var codecIndex = 0;
		var codecFound = false;
		for (var entry : codecValues)
		{
			if (entry.equals(codecSet))
			{
				codecFound = true;
				break;
			}

			codecIndex++;
		}

		if (codecFound)
			transcodingCodec.setSelection(codecIndex);
		else
			transcodingCodec.setSelection(0);

		var bitrateSet = Preferences.init(getAppActivity()).getInt(500000, "transcoding_bitrate");
		var bitrateIndex = 0;
		var bitrateFound = false;
		for (var bitString : bitrateValues)
		{
			var bitrate = Integer.parseInt(bitString);

			if (bitrate == bitrateSet)
			{
				bitrateFound = true;
				break;
			}

			bitrateIndex++;
		}

		if (bitrateFound)
			transcodingBitrate.setSelection(bitrateIndex);
		else
			transcodingBitrate.setSelection(5);

		// Reapplies the combined visibility rules directly, because setChecked fires no listener
		// when a box keeps its unchecked start state.
		textTranscodingPort.setVisibility(toVisibility(switchTranscode.isChecked()));
		switchTranscodeParams.setVisibility(toVisibility(switchTranscode.isChecked()));
		transcodingFramerate.setVisibility(toVisibility(switchTranscode.isChecked() && switchTranscodeParams.isChecked()));
		transcodingBitrate.setVisibility(toVisibility(switchTranscode.isChecked() && switchTranscodeParams.isChecked()));
		transcodingRes.setVisibility(toVisibility(switchTranscode.isChecked() && switchTranscodeParams.isChecked()));
		transcodingCodec.setVisibility(toVisibility(switchTranscode.isChecked() && switchTranscodeParams.isChecked()));
		textTranscodeBehaviour.setVisibility(toVisibility(switchTranscode.isChecked()));
		textTranscodeType.setVisibility(toVisibility(switchTranscode.isChecked()));
		textTranscodePort.setVisibility(toVisibility(switchTranscode.isChecked()));
		transcodingBeh.setVisibility(toVisibility(switchTranscode.isChecked()));
		transcodingType.setVisibility(toVisibility(switchTranscode.isChecked()));
		textTranscodeFrames.setVisibility(toVisibility(switchTranscode.isChecked() && switchTranscodeParams.isChecked()));
		textTranscodeRes.setVisibility(toVisibility(switchTranscode.isChecked() && switchTranscodeParams.isChecked()));
		textTranscodeCodec.setVisibility(toVisibility(switchTranscode.isChecked() && switchTranscodeParams.isChecked()));
		textTranscodeBitrate.setVisibility(toVisibility(switchTranscode.isChecked() && switchTranscodeParams.isChecked()));

		// The transcode user and password labels are shown whenever transcoding is checked here.
		// setTranscodingInputsEnabled, near the end of this method, hides them again when the
		// login box is off, so that call must stay after this block.
		textTranscodeUserLabel.setVisibility(toVisibility(switchTranscode.isChecked()));
		textTranscodePasswordLabel.setVisibility(toVisibility(switchTranscode.isChecked()));
		switchTranscodeLogin.setVisibility(toVisibility(switchTranscode.isChecked()));

		// Checking swaps a movie port of exactly "80" for "443" and keeps any other port;
		// unchecking always sets "80", overwriting a custom port.
		switchHttps.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				if (isChecked)
				{
					if ("80".equals(editTextHostMoviePort.getText().toString()))
						editTextHostMoviePort.setText("443");
					
					showHttpsWarning();
				}
				else
					editTextHostMoviePort.setText("80");
			}
		});

		// Unchecking always restores getDefaultPort; for example, outside demo mode with
		// hdIconEnabled off, "443" becomes "8001".
		switchHttpsChannels.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				if (isChecked)
				{
					// Only replace the default port, not a custom one
					if (getDefaultPort().equals(editTextServicePort.getText().toString()))
						editTextServicePort.setText("443");
					
					showHttpsSvcWarning();
				}
				else
					editTextServicePort.setText(getDefaultPort());
			}
		});

		// This switch only shows the shared service warning and changes no port.
		switchHttpsTranscoding.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				if (isChecked)
				{
					showHttpsSvcWarning();
				}
			}
		});

		// The saved type is restored with animation off, before the listener is attached.
		transcodingType.setSelection(Preferences.init(getAppActivity()).getInt(0, "transcoding_type"), false);
		// Fills the transcoding port for the chosen type, overwriting whatever was typed:
		// positions 0 and 3 give 8002, position 1 gives 554 and position 2 gives getDefaultPort.
		// Other positions, and any selection made while the spinner is disabled, leave the field
		// unchanged.
		transcodingType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
			{
				if (transcodingType.isEnabled())
				{
					if (pos == 0)
						textTranscodingPort.setText("8002");
					else if (pos == 1)
						textTranscodingPort.setText("554");
					else if (pos == 2)
						textTranscodingPort.setText(getDefaultPort());
					else if (pos == 3)
						textTranscodingPort.setText("8002");
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{

			}
		});

		var editTextUser = (EditText) view.findViewById(R.id.editTextWizardStreamUser);
		var editTextPassword = (EditText) view.findViewById(R.id.editTextWizardStreamPassword);

		// The user falls back through edittext_user_internal to "root", and the password falls
		// back through edittext_password_internal to empty.
		editTextUser.setText(Preferences.init(getAppActivity()).getString("edittext_user_stream", Preferences.init(getAppActivity()).getString("edittext_user_internal", "root")));
		editTextPassword.setText(Preferences.init(getAppActivity()).getString("edittext_password_stream", Preferences.init(getAppActivity()).getString("edittext_password_internal", "")));

		// Toggling shows and enables the stream credentials, or hides and disables them, then
		// moves focus to the password field.
		switchLogin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				setStreamAuthEnabled(view, isChecked);
				editTextPassword.requestFocus();
			}
		});

		var useStreamAuth = Preferences.init(getAppActivity()).getBoolean("check_useauthentication_stream", Preferences.init(getAppActivity()).getBoolean("check_useauthentication_internal",
			false));
		// setChecked fires the listener only when the state changes from unchecked, so
		// setStreamAuthEnabled is called explicitly to cover a restored state that did not change.
		editTextUser.setEnabled(useStreamAuth);
		editTextPassword.setEnabled(useStreamAuth);
		switchLogin.setChecked(useStreamAuth);
		setStreamAuthEnabled(view, useStreamAuth);

		textTranscodeUser.setText(Preferences.init(getAppActivity()).getString("edittext_user_transcode", Preferences.init(getAppActivity()).getString("edittext_user_internal", "root")));
		textTranscodePassword.setText(Preferences.init(getAppActivity()).getString("edittext_password_transcode", Preferences.init(getAppActivity()).getString("edittext_password_internal", "")));

		// Replaces the login listener attached to this box earlier; setTranscodingInputsEnabled
		// keeps the rows hidden unless transcoding is also checked.
		switchTranscodeLogin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				setTranscodingInputsEnabled(view, isChecked);
				textTranscodePassword.requestFocus();
			}
		});

		var useTranscodeAuth = Preferences.init(getAppActivity()).getBoolean("check_useauthentication_transcode", Preferences.init(getAppActivity()).getBoolean("check_useauthentication_internal",
			false));
		
		textTranscodeUser.setEnabled(useTranscodeAuth);
		textTranscodePassword.setEnabled(useTranscodeAuth);
		
		// Same pattern as the stream login: restore the box, then apply its state explicitly in
		// case setChecked fired nothing.
		switchTranscodeLogin.setChecked(useTranscodeAuth);
		setTranscodingInputsEnabled(view, useTranscodeAuth);
		
		// With hdIconEnabled the movie port field is hidden but keeps its restored value, which
		// saveSettings still stores and ConnectionCheckTask still probes.
		if (AppController.getInstance(getAppActivity()).hdIconEnabled)
		{
			editTextHostMoviePort.setVisibility(View.GONE);
			view.findViewById(R.id.textViewWizardPortMovie).setVisibility(View.GONE);
		}

		// Placed last so the host field ends up focused, after the login listeners may have
		// focused a password field while restoring.
		editTextHost.requestFocus();
	}
	
	/**
	 * Enabling and showing follow the flag together. Hidden rows use GONE, so they take no layout
	 * space. The views come from the root view passed in, not from currentView.
	 */
	public final void setStreamAuthEnabled(View view, boolean enabled)
	{
		var editTextUser = (EditText) view.findViewById(R.id.editTextWizardStreamUser);
		var editTextPassword = (EditText) view.findViewById(R.id.editTextWizardStreamPassword);
		var textViewUser = (TextView) view.findViewById(R.id.textViewUsername);
		var textViewPassword = (TextView) view.findViewById(R.id.textViewPassword);
		
		if (enabled)
		{
			editTextUser.setEnabled(true);
			editTextPassword.setEnabled(true);
			editTextUser.setVisibility(View.VISIBLE);
			editTextPassword.setVisibility(View.VISIBLE);
			textViewUser.setVisibility(View.VISIBLE);
			textViewPassword.setVisibility(View.VISIBLE);
		}
		else
		{
			editTextUser.setEnabled(false);
			editTextPassword.setEnabled(false);
			editTextUser.setVisibility(View.GONE);
			editTextPassword.setVisibility(View.GONE);
			textViewUser.setVisibility(View.GONE);
			textViewPassword.setVisibility(View.GONE);
		}
	}

	/**
	 * The flag decides whether the transcode credential fields are enabled, but they are shown
	 * only when the transcoding box is also checked; a false flag hides and disables them. The
	 * method is static, so it needs the root view passed in.
	 */
	public static void setTranscodingInputsEnabled(View view, boolean enabled)
	{
		var editTextUser = (EditText) view.findViewById(R.id.editTextWizardTranscodeUser);
		var editTextPassword = (EditText) view.findViewById(R.id.editTextWizardTranscodePassword);
		var textViewUser = (TextView) view.findViewById(R.id.textViewUsernameTranscode);
		var textViewPassword = (TextView) view.findViewById(R.id.textViewTranscodePassword);
		var switchTranscode = (CheckBox) view.findViewById(R.id.checkBoxWizardTranscoding);
		
		if (enabled)
		{
			editTextUser.setEnabled(true);
			editTextPassword.setEnabled(true);
			editTextUser.setVisibility(toVisibility(switchTranscode.isChecked()));
			editTextPassword.setVisibility(toVisibility(switchTranscode.isChecked()));
			textViewUser.setVisibility(toVisibility(switchTranscode.isChecked()));
			textViewPassword.setVisibility(toVisibility(switchTranscode.isChecked()));
		}
		else
		{
			editTextUser.setEnabled(false);
			editTextPassword.setEnabled(false);
			editTextUser.setVisibility(View.GONE);
			editTextPassword.setVisibility(View.GONE);
			textViewUser.setVisibility(View.GONE);
			textViewPassword.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Shows the stream HTTPS dialog at most once per fragment. With hdIconEnabled nothing is shown
	 * and the flag stays false, so a later call can still show it once that flag is cleared.
	 */
	public final void showHttpsWarning()
	{
		if (!httpsWarningShown)
		{
			AppController.getInstanceWithoutContext();
			if (!AppController.hdIconEnabled)
			{
				httpsWarningShown = true;
				var activity = getAppActivity();
				AppController.getInstanceWithoutContext();
				var alert = new AlertDialog.Builder(activity, R.style.Theme_ZenroTec_Material_Alert_Dialog_Light);
				alert.setTitle(R.string.https_title);
				alert.setMessage(R.string.https_msg);
				alert.setPositiveButton(R.string.ok, null);
				var alertDialog = alert.create();
				try
				{
					alertDialog.show();
				}
				catch (Exception e)
				{
				}
			}
		}
	}

	/**
	 * Shows the service HTTPS dialog at most once per fragment; the flag is set before show(), so
	 * a call that throws still counts as shown.
	 */
	public final void showHttpsSvcWarning()
	{
		if (!httpsSvcWarningShown)
		{
			httpsSvcWarningShown = true;
			var activity = getAppActivity();
			AppController.getInstanceWithoutContext();
			var alert = new AlertDialog.Builder(activity, R.style.Theme_ZenroTec_Material_Alert_Dialog_Light);
			alert.setTitle(R.string.https_title);
			alert.setMessage(R.string.https_svc_msg);
			alert.setPositiveButton(R.string.ok, null);
			var alertDialog = alert.create();
			try
			{
				alertDialog.show();
			}
			catch (Exception e)
			{
			}
		}
	}

	/**
	 * Maps false to GONE rather than INVISIBLE, so hidden rows take no layout space.
	 */
	public static int toVisibility(boolean visible)
	{
		return visible ? View.VISIBLE : View.GONE;
	}

	/**
	 * Probes the saved host on the service and movie ports, and on the transcoding port when
	 * transcoding is enabled, off the UI thread. Results go into the fields below rather than the
	 * return value, and onPostExecute reads them on the UI thread. As an inner class it also
	 * reaches the enclosing fragment's members, and m_owner is passed to the dialog button
	 * listeners.
	 */
	public final class ConnectionCheckTask extends AsyncTask<String, Void, Boolean>
	{
		public final DialogInterface m_dialog;
		public boolean serviceReachable = false;
		public boolean movieReachable = false;
		/**
		 * Starts true, so the transcoding check counts as passed when transcoding is disabled and
		 * never probed.
		 */
		public boolean transcodingReachable = true;
		/**
		 * serviceUrl and movieUrl are set to "host:port" only when that port fails, for use in the
		 * error message.
		 */
		public String serviceUrl = "";
		public String movieUrl = "";

		public final StreamingWizardFragment m_owner;

		public ConnectionCheckTask(StreamingWizardFragment owner, ProgressDialog dialog)
		{
			m_owner = owner;
			m_dialog = dialog;
		}

		@Override
		public final Boolean doInBackground(String... params)
		{
			// Reads the values saveSettings has just stored, with the same fallbacks that
			// bindViews uses.
			var host = Preferences.init(getAppActivity()).getString("edittext_host_streaming", Preferences.init(getAppActivity()).getString("edittext_host_internal", ""));
			var servicePort = Preferences.init(getAppActivity()).getString("edittext_port_streaming_service", StreamingWizardFragment.getDefaultPort());
			var moviePort = Preferences.init(getAppActivity()).getString("edittext_port_streaming_movie", "80");

			serviceReachable = DreamEpgConnection.getInstance().isReachableFast(host, servicePort, false);
			if (!serviceReachable)
				serviceUrl = host + ":" + servicePort;

			movieReachable = DreamEpgConnection.getInstance().isReachableFast(host, moviePort, false);
			if (!movieReachable)
				movieUrl = host + ":" + moviePort;

			if (Preferences.init(getAppActivity()).getBoolean("transcoding_enabled", false))
			{
				var transcodePort = Preferences.init(getAppActivity()).getString("port_transcoding", "8002");
				// Check the transcoding port too
				transcodingReachable = DreamEpgConnection.getInstance().isReachableFast(host, transcodePort, false);
			}
			// The Boolean result is not used; onPostExecute reads the fields set above.
			return null;
		}

		@Override
		public final void onPostExecute(Boolean result)
		{
			// The progress dialog is dismissed first, and any exception from dismiss is ignored so
			// that result handling still runs.
			try
			{
				if (m_dialog != null)
					m_dialog.dismiss();
			}
			catch (Exception ignored)
			{
			}
			
			// If either port failed and transcoding is off, or on with a behaviour other than 0,
			// the first failing port gets a dialog and the wizard stays on this page. With
			// transcoding on and behaviour 0, these failures are ignored and only the transcoding
			// result decides.
			if (!serviceReachable || !movieReachable)
			{
				if (!Preferences.init(getAppActivity()).getBoolean("transcoding_enabled", false) 
						|| Preferences.init(getAppActivity()).getInt(1, "transcoding_behaviour") != 0)
				{
					// Service port check
					if (!serviceReachable)
					{
						var activity = getAppActivity();
						AppController.getInstanceWithoutContext();
						var alert = new AlertDialog.Builder(activity, R.style.Theme_ZenroTec_Material_Alert_Dialog_Light);
						alert.setTitle(R.string.connection_error);
						// The "%s" in the message is replaced by the failed address, for example
						// "box.local:8001".
						alert.setMessage(getAppActivity()
								.getString(R.string.streaming_connection_failed)
								.replace("%s", serviceUrl));
						
						alert.setPositiveButton(R.string.yes, new WizardExitListener(m_owner));
						alert.setNegativeButton(R.string.no, null);
						var alertDialog = alert.create();
						
						try
						{
							alertDialog.show();
						}
						catch (Exception e)
						{
						}
						// A service failure takes precedence, so the movie dialog appears only
						// when the service port answered.
						return;
					}
					// Movie port check (if service OK but movie failed)
					if (!movieReachable)
					{
						var activity = getAppActivity();
						AppController.getInstanceWithoutContext();
						var alert = new AlertDialog.Builder(activity, R.style.Theme_ZenroTec_Material_Alert_Dialog_Light);
						alert.setTitle(R.string.connection_error);
						alert.setMessage(getAppActivity()
								.getString(R.string.streaming_connection_failed)
								.replace("%s", movieUrl));
						
						// A movie-port failure offers WizardSkipListener on the yes button, while
						// a service failure offers WizardExitListener.
						alert.setPositiveButton(R.string.yes, new WizardSkipListener(m_owner));
						alert.setNegativeButton(R.string.no, null);
						var alertDialog = alert.create();
						
						try
						{
							alertDialog.show();
						}
						catch (Exception e)
						{
						}
						return;
					}
					return;
				}
			}

			// Reached when both ports answered, or when their failures were ignored for behaviour
			// 0. A failed transcoding port shows a dialog with only a close button, and the wizard
			// stays on this page.
			if (!transcodingReachable)
			{
				var activity = getAppActivity();
				AppController.getInstanceWithoutContext();
				var alert = new AlertDialog.Builder(activity, R.style.Theme_ZenroTec_Material_Alert_Dialog_Light);
				alert.setTitle(R.string.connection_error);
				alert.setMessage(R.string.transcoding_connection_failed);
			
				alert.setNegativeButton(R.string.close, null);
				var alertDialog = alert.create();

				try
				{
					alertDialog.show();
				}
				catch (Exception e)
				{
				}
			}
			else
			{
				// A missing profile_type counts as "Other", and the comparison ignores case.
				boolean isOtherProfile = Preferences.init(m_owner.getActivity())
						.getString("profile_type", "Other").equalsIgnoreCase("Other");
				
				// In profile mode with alarmsDisabled, a new "Other" profile continues through
				// finishOrAdvance and any other profile finishes the activity; otherwise
				// finishOrAdvance decides.
				if (getWizardActivity().isProfileMode())
				{
					AppController.getInstanceWithoutContext();
					if (AppController.alarmsDisabled)
					{
						if (isOtherProfile && WizardActivityMaterial.newProfileSet)
						{
							finishOrAdvance();
							return;
						}

						getWizardActivity().finish();
						return;
					}
				}

				finishOrAdvance();
			}
		}
	}

	/**
	 * When the controller reports that streaming profiles are available, selects the spinner entry
	 * whose name matches the saved tvhprofile. Positions start at 1 because saveSettings stores
	 * position 0 as no profile; for example, with profiles A and B and B saved, position 2 is
	 * selected. The loop does not stop at a match, so with duplicate names the last one wins.
	 * Needs currentView and profileAdapter from bindViews.
	 */
	@Override
	public final void propertyChange(PropertyChangeEvent event)
	{
		if ("SPINNER_STREAMINGPROFILES_AVAILABLE".equals(event.getPropertyName()))
		{
			var spinner = (Spinner) currentView.findViewById(R.id.spinner_profile);
			var selectedProfile = Preferences.init(getAppActivity()).getString("tvhprofile", "");
			if (selectedProfile.length() > 0)
			{
				var count = 1;
				for (var entry : profileAdapter.profiles)
				{
					if (entry.name.equals(selectedProfile))
						spinner.setSelection(count);
					count++;
				}
			}
		}
	}

	/**
	 * Unregisters from the controller and clears the static view before the base teardown runs, so
	 * the static field no longer holds this view.
	 */
	@Override
	public final void onDestroyView()
	{
		AppController.getInstance(getAppActivity()).removeListener(this);
		currentView = null;

		super.onDestroyView();
	}
}

/*
 * Builds the app's about dialog from one inflated layout, filling it with the version, the
 * processor ABI, the times of the last and next automatic update, and the active profile. Rows are
 * shown or hidden according to AppController flags. Tapping the version text five times turns on
 * debug mode. Tapping the last-update time opens a status dialog built from stored preference
 * values. The negative button opens the changelog, and the neutral button renders a list of
 * third-party license notices as HTML in a WebView.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import de.zenrotec.dreamepg.player.R;
import de.psdev.licensesdialog.LicensesDialog;
import de.psdev.licensesdialog.NoticesHtmlBuilder;
import de.psdev.licensesdialog.licenses.ApacheSoftwareLicense20;
import de.psdev.licensesdialog.licenses.BSD3ClauseLicense;
import de.psdev.licensesdialog.licenses.GnuLesserGeneralPublicLicense21;
import de.psdev.licensesdialog.licenses.MITLicense;
import de.psdev.licensesdialog.model.Notice;
import de.psdev.licensesdialog.model.Notices;

import java.text.ParseException;

import app.changelog.ChangelogDialog;
import app.database.DatabaseHelper;
import app.epg.AppController;
import app.main.MainActivity;
import app.main.Preferences;
import app.util.DateParser;

public final class AboutDialog extends BaseDialogFragment {
	/**
	 * Read only inside onCreateDialog, so it must be set before the dialog is created; it changes
	 * the ABI line only when alarms are disabled.
	 */
	public boolean premium;
	/**
	 * Static, so the count is shared by all instances. It is reset to 0 each time a dialog is
	 * created and counts taps on the version text.
	 */
	public static int clickCount;
	
	@Override
	public final Dialog onCreateDialog(Bundle savedInstanceState) {
		LayoutInflater factory = LayoutInflater.from(getSafeActivity());
		final View view = factory.inflate(R.layout.fragment_dialog_about, null);
		TextView textViewLastUpdate = (TextView) view.findViewById(R.id.textViewLastUpdate);
		TextView textViewNextUpdate = (TextView) view.findViewById(R.id.textViewNextUpdate);
		TextView textViewActiveProfile = (TextView) view.findViewById(R.id.textViewActiveProfile);
		TextView textViewVersion = (TextView) view.findViewById(R.id.textViewVersion);
		TextView textViewVersion2 = (TextView) view.findViewById(R.id.textViewVersion2);

		try {
			// Produces text such as "2.1 (Build 210)". Any exception in this try block skips every
			// later step in it, so the version text and the tap listener would stay unset.
			final String publicVersionName = getSafeActivity().getPackageManager().getPackageInfo(getSafeActivity().getPackageName(),0).versionName + " (Build " + getSafeActivity().getPackageManager().getPackageInfo(getSafeActivity().getPackageName(),0).versionCode + ")";
			// The else below belongs to the inner premium check. When alarms are enabled,
			// textViewVersion2 keeps whatever text the layout gives it.
			if (AppController.getInstance(getSafeActivity()).alarmsDisabled)
				if (premium)
					textViewVersion2.setText("Premium (" + Build.CPU_ABI + ")");
				else
					textViewVersion2.setText(Build.CPU_ABI);

			textViewVersion.setText(getSafeActivity().getString(R.string.version) + " " + publicVersionName);

			if (AppController.getInstance(getSafeActivity()).unlocked || AppController.getInstance(getSafeActivity()).isVerboseActive())
				view.findViewById(R.id.tableRowTitle33).setVisibility(View.GONE);

			clickCount = 0;
			textViewVersion.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					clickCount++;
					// The count is never reset inside the listener, so the fifth tap and every
					// later tap enable debug mode again. A failing toast is swallowed so that
					// invalidateOptionsMenu still runs and the menu is rebuilt.
					if (clickCount >= 5) {
						AppController.setDebugMode(getSafeActivity(), true);
						try {
							Toast.makeText(getSafeActivity(), R.string.debug_enabled, Toast.LENGTH_LONG).show();
						} catch (Exception e) {
						}
						getSafeActivity().invalidateOptionsMenu();
					}
				}
			});

		}
		catch (Exception e) {
		}
		// On legacy devices, or when alarms are disabled, both update rows are hidden, although
		// their text is still filled below.
		if (AppController.getInstance(getSafeActivity()).isLegacyDevice() || AppController.getInstance(getSafeActivity()).alarmsDisabled) {
			view.findViewById(R.id.tableRowLastUpdate).setVisibility(View.GONE);
			view.findViewById(R.id.tableRowNextUpdate).setVisibility(View.GONE);
		}

		textViewLastUpdate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				AlertDialog.Builder dialog = new AlertDialog.Builder(
						getSafeActivity(), AppController.getInstance(getSafeActivity()).getDialogTheme2());

				dialog.setTitle(getSafeActivity().getString(
						R.string.update_last_status));
				StringBuilder message = new StringBuilder();
				// Each line falls back to the localized "unknown" when nothing is stored. The
				// error line is added only when a non-empty error string exists.
				message.append(getSafeActivity().getString(R.string.update_last_start)).append(": ").append(Preferences.init(getSafeActivity()).getString2("updateStatusStart", getSafeActivity().getString(R.string.unknown))).append("\n");
				message.append(getSafeActivity().getString(R.string.update_last_end)).append(": ").append(Preferences.init(getSafeActivity()).getString2("updateStatusEnd", getSafeActivity().getString(R.string.unknown))).append("\n");
				message.append(getSafeActivity().getString(R.string.update_last_status)).append(": ").append(Preferences.init(getSafeActivity()).getString2("updateStatus", getSafeActivity().getString(R.string.unknown)));
				String error = Preferences.init(getSafeActivity()).getString2("updateError", "");
				if (error != null && error.length() > 0)
					message.append("\n").append("Error: ").append(error);

				dialog.setMessage(message.toString());
				dialog.setPositiveButton(R.string.close, null);
				final AlertDialog alertDialog = dialog.create();
				alertDialog.show();
			}
		});

		String lastUpdate = "";
		String nextUpdate = "";

		// These defaults remain when the stored value is empty or fails to parse: last update
		// shows "unknown" and next update shows "disabled".
		textViewLastUpdate.setText(R.string.unknown);
		textViewNextUpdate.setText(R.string.disabled);

		lastUpdate = Preferences.init(getSafeActivity()).getString2("last_autoupdate", "");
		nextUpdate = Preferences.init(getSafeActivity()).getString2("next_autoupdate", "");

		if (lastUpdate != null && lastUpdate.length() > 0) {
			try {
				// The stored string is parsed in the time zone of the database parser and then
				// shown in the short date-time format. The underline marks this text as tappable,
				// since it opens the status dialog above.
				textViewLastUpdate.setText(Html.fromHtml("<u>" + DatabaseHelper.getDateTimeShortFormat().format(
						DateParser.parse(lastUpdate, DatabaseHelper.getDateTimeParser().parser.timeZone)) + "</u>"));
			} catch (ParseException e) {
			}
		}
		if (nextUpdate != null && nextUpdate.length() > 0) {
			try {
				textViewNextUpdate.setText(DatabaseHelper.getDateTimeShortFormat().format(DateParser.parse(nextUpdate, DatabaseHelper.getDateTimeParser().parser.timeZone)));
			} catch (ParseException e) {
			}
		}


		// While the preferences are flagged as changed, the profile row shows "offline" instead of
		// a profile name.
		if (Preferences.init(getSafeActivity()).changed)
			textViewActiveProfile.setText(R.string.offline);
		else
			textViewActiveProfile.setText(Preferences.init(getSafeActivity()).getActiveProfileName());

		TableRow row1 = (TableRow) view.findViewById(R.id.tableRowBuy1);
		TableRow row2 = (TableRow) view.findViewById(R.id.tableRowBuy2);
		// The two buy rows, and with them the buy button, are visible only when the app reports an
		// old version.
		if (AppController.getInstance(getSafeActivity()).isOldVersion()) {
			row1.setVisibility(View.VISIBLE);
			row2.setVisibility(View.VISIBLE);
		} else {
			row1.setVisibility(View.GONE);
			row2.setVisibility(View.GONE);
		}

		ImageButton buyButton = (ImageButton) view.findViewById(R.id.imageButtonBuy);
		buyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				AppController.getInstance(getSafeActivity()).openPremiumLink(getSafeActivity());
			}
		});

		final AlertDialog.Builder dialog = new AlertDialog.Builder(getSafeActivity(), AppController.getInstance(getSafeActivity()).getDialogTheme2())
				.setTitle(getSafeActivity().getString(R.string.app_name))
				.setView(view)
				.setCancelable(true)
				.setPositiveButton(R.string.ok, null);

		dialog.setNegativeButton(R.string.changelog_button, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int arg1) {
				// The changelog opens only when the host is MainActivity. Otherwise the button
				// just closes the about dialog.
				if (getSafeActivity() instanceof MainActivity)
					new ChangelogDialog(getSafeActivity()).createDialog(getSafeActivity(), false).show();
			}
		});

		dialog.setNeutralButton(R.string.licenses_short, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int arg1) {
				// Notices are rendered in the order they are added here.
				Notices notices = new Notices();
				notices.addNotice(new Notice("Apache Commons Lang", "", "Copyright 2001-2016 The Apache Software Foundation", new ApacheSoftwareLicense20()));
				notices.addNotice(new Notice("Apache Commons Net", "", "Copyright 2001-2016 The Apache Software Foundation", new ApacheSoftwareLicense20()));
				notices.addNotice(new Notice("ViewPagerIndicator", "", "Copyright (C) 2011 Alex Sample Copyright (C) 2011 Chris Sample", new ApacheSoftwareLicense20()));
				notices.addNotice(new Notice("material-intro", "", "Copyright 2016 Dana Sample", new ApacheSoftwareLicense20()));
				notices.addNotice(new Notice("FloatingActionButton", "", "Copyright 2015 Eli Sample", new ApacheSoftwareLicense20()));
				notices.addNotice(new Notice("MemorizingTrustManager", "", "Copyright (c) 2010 Finn Sample <finn@mail.example>", new MITLicense()));
				notices.addNotice(new Notice("libVLC", "https://wiki.videolan.org/LibVLC/", "Copyright © 2016 VLC authors, VideoLAN and VideoLabs", new GnuLesserGeneralPublicLicense21()));
				notices.addNotice(new Notice("FFmpeg", "https://www.ffmpeg.org/", "", new GnuLesserGeneralPublicLicense21()));
				notices.addNotice(new Notice("opus", "https://www.opus-codec.org/", "", new BSD3ClauseLicense()));
				notices.addNotice(new Notice("mpeg123", "http://www.mpg123.de/", "", new GnuLesserGeneralPublicLicense21()));
				notices.addNotice(new Notice("Standout", "", "Copyright 2012 by Gale Sample", new MITLicense()));
				notices.addNotice(new Notice("TapTargetView", "", "Copyright 2016 Keepsafe Software Inc.", new ApacheSoftwareLicense20()));
				notices.addNotice(new Notice("ParallaxScroll", "", "Copyright (c) 2014 Harper Sample", new MITLicense()));
				// JSch has no stock license class, so JschLicenseNotice supplies its license text
				// from a raw resource.
				notices.addNotice(new Notice("JCraft JSch", "", "", new JschLicenseNotice()));
				notices.addNotice(new Notice("MPAndroidChart", "", "Copyright 2016 Ira Sample", new ApacheSoftwareLicense20()));
				notices.addNotice(new Notice("SimpleStorage", "", "Copyright © 2020-2022 Jo Sample", new ApacheSoftwareLicense20()));
				notices.addNotice(new Notice("Spectrum", "", "Copyright (c) 2016 The Blue Alliance", new MITLicense()));
				notices.addNotice(new Notice("bare-bones-digest", "", "Copyright (c) 2015, 2016, 2017 Kim Sample", new MITLicense()));
				notices.addNotice(new Notice("AndroidTreeView", "", "Lee Sample", new ApacheSoftwareLicense20()));
				notices.addNotice(new Notice("Material Design Icons", "", "Google", new ApacheSoftwareLicense20()));

				Context context = getSafeActivity();
				String title = context.getString(R.string.notices_title);
				String closeText = context.getString(R.string.notices_close);
				String style = context.getString(R.string.notices_default_style);
				String html;
				// Adds the dialog library's own notice and renders all notices as HTML
				try {
					notices.getNotices().add(LicensesDialog.LICENSES_DIALOG_NOTICE);
					NoticesHtmlBuilder htmlBuilder = NoticesHtmlBuilder.create(context);
					// Full license text is requested, so each license's full-text reader is used
					// instead of its summary.
					htmlBuilder.setShowFullLicenseText(true);
					htmlBuilder.setNotices(notices);
					htmlBuilder.setStyle(style);
					html = htmlBuilder.build();
				} catch (Exception e) {
					// A failure while rendering is rethrown unchecked from inside the click
					// handler, so no license dialog is shown.
					throw new IllegalStateException(e);
				}
				// The generated HTML is shown in a plain WebView, the way LicensesDialog shows it
				// (no divider colour, no dismiss listener; the close button only dismisses).
				WebView webView = new WebView(context);
				webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
				// Unlike the about dialog, this builder is given no dialog theme.
				AlertDialog.Builder licenseBuilder = new AlertDialog.Builder(context);
				licenseBuilder.setTitle(title).setView(webView).setPositiveButton(closeText, null);
				AlertDialog alertDialog = licenseBuilder.create();
				alertDialog.show();
			}
		});

		// The OK button has no listener, so pressing it only closes the dialog.
		return dialog.create();
	}
}

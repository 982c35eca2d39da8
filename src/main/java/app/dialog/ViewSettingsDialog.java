/*
 * Shows a view-settings dialog whose checkboxes and spinners are shown, filled and saved according
 * to the runtime type of the DreamFragment given to setProvider. onCreateDialog inflates one
 * layout and wires listeners that keep the preview, video and OSD boxes consistent. It then builds
 * the AlertDialog, whose OK handler writes controls back to Preferences, and after that fills each
 * control and shows or hides it. Loading and saving use matching instanceof groups over the same
 * preference keys. The provider field is read while the dialog is built and again when OK is
 * clicked.
 */
package app.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TableRow;

import androidx.appcompat.app.AlertDialog;

import app.datepicker.DreamFragment;
import app.epg.AppController;
import app.epg.now.EpgNowFragment;
import app.epg2.EpgFragment;
import app.epg.magazine.MagazineFragment;
import app.main.Preferences;
import app.movie.MovieFragment;
import nowplaying.NowPlayingFragment;
import app.remote.RemoteControlFragment;
import screenshot.ScreenshotFragment;
import app.timers.TimerFragment;
import app.zapper.ZapperFragment;
import epg.timeline.TimelineFragment;

import de.zenrotec.dreamepg.player.R;

public final class ViewSettingsDialog extends BaseDialogFragment {

    /**
     * Read at dialog creation and again inside the OK handler at click time, so the type used when
     * saving is whatever the field holds at that moment.
     */
    public DreamFragment provider;

    /**
     * Must be called before the dialog is created. With no provider every instanceof test is
     * false, so every setting control is hidden and OK writes no preference before the final
     * saveLocations call.
     */
    public final void setProvider(DreamFragment dreamFragment) {
        this.provider = dreamFragment;
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        // Int flag that the visibility calls below turn into 8 or 0, the platform values of
        // View.GONE and View.VISIBLE.
        int hideAdvanced;
        // Inflated without a parent because setView on the builder attaches it. Every id looked up
        // below must exist in this layout, since the results are used without null checks.
        final View view = LayoutInflater.from(getSafeActivity()).inflate(R.layout.fragment_dialog_view, null);
        // 1 when any of these modes is active; several rows are hidden then
        if (AppController.getInstance(getSafeActivity()).iptvFlag || AppController.getInstance(getSafeActivity()).hdIconEnabled || AppController.getInstance(getSafeActivity()).isVerboseActive() || AppController.getInstance(getSafeActivity()).wakeLocked) {
            hideAdvanced = 1;
        } else {
            hideAdvanced = 0;
        }
        // Controls read inside the OK handler are captured by the anonymous listener, so they are
        // final or effectively final. Their state is read only when OK is clicked, not here.
        final CheckBox channelNumberBox = view.findViewById(R.id.checkBoxChannelNumber);
        final CheckBox streamButtonBox = view.findViewById(R.id.checkBoxStreamButton);
        final CheckBox channelNameBox = view.findViewById(R.id.checkBoxChannelName);
        final CheckBox showAfterBox = view.findViewById(R.id.checkBoxShowAfter);
        final CheckBox progressBarBox = view.findViewById(R.id.checkBoxShowProgressbar);
        final CheckBox virtualFolderBox = view.findViewById(R.id.checkBoxShowVirtualFolder);
        CheckBox movieIconBox = (CheckBox) view.findViewById(R.id.checkBoxShowMovieIcon);
        CheckBox alwaysShowDescBox = (CheckBox) view.findViewById(R.id.checkBoxAlwaysShowDesc);
        CheckBox tunerStateBox = (CheckBox) view.findViewById(R.id.checkBoxShowTunerState);
        CheckBox previewBox = (CheckBox) view.findViewById(R.id.checkBoxPreview);
        final CheckBox showVideoBox = view.findViewById(R.id.checkBoxShowVideo);
        final CheckBox showOsdBox = view.findViewById(R.id.checkBoxShowOSD);
        CheckBox fitScreenBox = (CheckBox) view.findViewById(R.id.checkBoxFitScreen);
        CheckBox daySelectorBox = (CheckBox) view.findViewById(R.id.checkBoxDaySelector);

        CheckBox showFabBox = (CheckBox) view.findViewById(R.id.checkBoxShowFAB);
        CheckBox showCardsBox = (CheckBox) view.findViewById(R.id.checkBoxShowCards); // cardview
        // Spinners are held as AdapterView because only setSelection and getSelectedItemPosition
        // are used, and those positions are what the preferences store.
        AdapterView piconBackgroundSpinner = (Spinner) view.findViewById(R.id.spinner_picon_background);
        final AdapterView piconSizeSpinner = (Spinner) view.findViewById(R.id.spinner_picon_size);
        AdapterView piconBackgroundTimelineSpinner = (Spinner) view.findViewById(R.id.spinner_picon_background_timeline);
        final AdapterView piconShortClickSpinner = (Spinner) view.findViewById(R.id.spinner_picon_shortclick);
        final AdapterView piconLongClickSpinner = (Spinner) view.findViewById(R.id.spinner_picon_longclick);
        AdapterView eventPopupSpinner = (Spinner) view.findViewById(R.id.spinner_eventPopup);
        final AdapterView timelineFontSpinner = (Spinner) view.findViewById(R.id.spinner_timelineFont);
        final AdapterView timelineRowHeightSpinner = (Spinner) view.findViewById(R.id.spinner_timelineRowHeight);
        AdapterView timelineRowWidthSpinner = (Spinner) view.findViewById(R.id.spinner_timelineRowWidth);
        AdapterView textSizeSpinner = (Spinner) view.findViewById(R.id.spinner_textsize);
        // Rows with a 2 suffix are toggled together with their partner row in every branch below,
        // so a change to one row's visibility rule must be copied to its partner.
        TableRow piconBackgroundRow = (TableRow) view.findViewById(R.id.layoutPiconBackground);
        final TableRow piconBackgroundRow2 = (TableRow) view.findViewById(R.id.layoutPiconBackground2);
        TableRow piconBackgroundTimelineRow = (TableRow) view.findViewById(R.id.layoutPiconBackgroundTimeline);
        TableRow piconBackgroundTimelineRow2 = (TableRow) view.findViewById(R.id.layoutPiconBackgroundTimeline2);
        TableRow piconShortClickRow = (TableRow) view.findViewById(R.id.layoutPiconShortClick);
        TableRow piconShortClickRow2 = (TableRow) view.findViewById(R.id.layoutPiconShortClick2);
        TableRow piconLongClickRow = (TableRow) view.findViewById(R.id.layoutPiconLongClick);
        TableRow piconLongClickRow2 = (TableRow) view.findViewById(R.id.layoutPiconLongClick2);
        TableRow timelineFontRow = (TableRow) view.findViewById(R.id.layoutTimelineFont);
        TableRow timelineFontRow2 = (TableRow) view.findViewById(R.id.layoutTimelineFont2);
        TableRow timelineRowHeightRow = (TableRow) view.findViewById(R.id.layoutTimelineRowHeight);
        TableRow timelineRowHeightRow2 = (TableRow) view.findViewById(R.id.layoutTimelineRowHeight2);
        TableRow timelineColWidthRow = (TableRow) view.findViewById(R.id.layoutTimelineColWidth);
        final TableRow timelineRowWidthRow2 = (TableRow) view.findViewById(R.id.layoutTimelineRowWidth2);
        final TableRow timelineEventPopupRow = (TableRow) view.findViewById(R.id.layoutTimelineEventPopup);
        final TableRow eventPopupRow = (TableRow) view.findViewById(R.id.layoutEventPopup);
        TableRow piconSizeRow = (TableRow) view.findViewById(R.id.layoutPiconSize);
        TableRow piconSizeRow2 = (TableRow) view.findViewById(R.id.layoutPiconSize2);
        final TableRow textSizeRow = (TableRow) view.findViewById(R.id.layoutTextSize);
        final TableRow textSizeRow2 = (TableRow) view.findViewById(R.id.layoutTextSize2);
        // Together with the next line, this keeps video or OSD checked after any user click.
        // Unchecking video while OSD is off re-checks OSD, and unchecking OSD while video is off
        // re-checks video.
        showVideoBox.setOnClickListener(new FirstCheckGuard(showOsdBox, showVideoBox));
        showOsdBox.setOnClickListener(new SecondCheckGuard(showOsdBox, showVideoBox));
        // Checking preview checks and enables both video and OSD. Unchecking it clears and
        // disables both, so while preview is off the two guards cannot be reached by clicks.
        previewBox.setOnClickListener(new DependentCheckToggle(previewBox, showVideoBox, showOsdBox));
        // Built before the controls are filled below; this order works because the OK handler
        // reads control state only when clicked. The back key cancels because the dialog is
        // cancelable, and the negative button cancels through CancelClickListener. Neither path
        // writes preferences.
        AlertDialog alertDialog = new AlertDialog.Builder(getSafeActivity(), AppController.getInstance(getSafeActivity()).getDialogTheme2()).setTitle(R.string.view_settings_title).setView(view).setCancelable(true).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                // Each block below writes only the keys that the load section reads for the same
                // provider types. A provider that matches several groups runs every matching block
                // in order.
                if ((ViewSettingsDialog.this.provider instanceof EpgNowFragment) || (ViewSettingsDialog.this.provider instanceof EpgFragment) || (ViewSettingsDialog.this.provider instanceof MovieFragment)) {
                    Preferences.init(ViewSettingsDialog.this.getSafeActivity()).setBoolean("check_show_progress", progressBarBox.isChecked());
                    if (ViewSettingsDialog.this.provider instanceof MovieFragment) {
                        Preferences.init(ViewSettingsDialog.this.getSafeActivity()).setBoolean("virtual_folder", virtualFolderBox.isChecked());
                    }
                }
                if ((ViewSettingsDialog.this.provider instanceof EpgNowFragment) || (ViewSettingsDialog.this.provider instanceof EpgFragment) || (ViewSettingsDialog.this.provider instanceof TimerFragment) || (ViewSettingsDialog.this.provider instanceof TimelineFragment)) {
                    // Stored as true regardless of movieIconBox, whose state is not read here.
                    Preferences.init(ViewSettingsDialog.this.getSafeActivity()).setBoolean("check_show_movie", true);
                }
                if ((ViewSettingsDialog.this.provider instanceof EpgNowFragment) || (ViewSettingsDialog.this.provider instanceof MovieFragment) || (ViewSettingsDialog.this.provider instanceof TimerFragment)) {
                    // The spinner position is stored as a decimal string with no offset, and the
                    // load section passes the stored number straight to setSelection.
                    Preferences.init(ViewSettingsDialog.this.getSafeActivity()).setString("picon_background", "" + piconBackgroundSpinner.getSelectedItemPosition());
                }
                if ((ViewSettingsDialog.this.provider instanceof EpgNowFragment) || (ViewSettingsDialog.this.provider instanceof MovieFragment) || (ViewSettingsDialog.this.provider instanceof TimerFragment) || (ViewSettingsDialog.this.provider instanceof TimelineFragment) || (ViewSettingsDialog.this.provider instanceof MagazineFragment)) {
                    // Short and long click positions are stored unshifted, for the same five
                    // provider types that load them.
                    Preferences.init(ViewSettingsDialog.this.getSafeActivity()).setString("picon_short_click", "" + piconShortClickSpinner.getSelectedItemPosition());
                    Preferences.init(ViewSettingsDialog.this.getSafeActivity()).setString("picon_long_click", "" + piconLongClickSpinner.getSelectedItemPosition());
                }
                if ((ViewSettingsDialog.this.provider instanceof EpgNowFragment) || (ViewSettingsDialog.this.provider instanceof MovieFragment) || (ViewSettingsDialog.this.provider instanceof EpgFragment)) {
                    Preferences.init(ViewSettingsDialog.this.getSafeActivity()).setBoolean("show_stream_button", streamButtonBox.isChecked());
                }
                if (ViewSettingsDialog.this.provider instanceof EpgNowFragment) {
                    Preferences.init(ViewSettingsDialog.this.getSafeActivity()).setBoolean("check_show_after", showAfterBox.isChecked());
                    Preferences.init(ViewSettingsDialog.this.getSafeActivity()).setBoolean("show_channel_number", channelNumberBox.isChecked());
                }
                if ((ViewSettingsDialog.this.provider instanceof EpgNowFragment) || (ViewSettingsDialog.this.provider instanceof TimerFragment) || (ViewSettingsDialog.this.provider instanceof MovieFragment)) {
                    Preferences.init(ViewSettingsDialog.this.getSafeActivity()).setBoolean("show_channel_name", channelNameBox.isChecked());
                    // Stored one below the spinner position, so position 0 stores "-1" and
                    // position 3 stores "2". The load section adds 1 back, so the saved value
                    // returns to the same position.
                    Preferences.init(ViewSettingsDialog.this.getSafeActivity()).setString("picon_size", "" + (piconSizeSpinner.getSelectedItemPosition() - 1));
                }
                if ((ViewSettingsDialog.this.provider instanceof EpgNowFragment) || (ViewSettingsDialog.this.provider instanceof TimerFragment) || (ViewSettingsDialog.this.provider instanceof MovieFragment) || (ViewSettingsDialog.this.provider instanceof EpgFragment)) {
                    // Same minus-one shift as picon size: position 2 stores "1", and loading adds
                    // 1 to restore position 2.
                    Preferences.init(ViewSettingsDialog.this.getSafeActivity()).setString("textsize", "" + (textSizeSpinner.getSelectedItemPosition() - 1));
                }
                if (ViewSettingsDialog.this.provider instanceof TimelineFragment) {
                    // Shifted down by two, so position 0 stores "-2" and position 10 stores "8".
                    // Loading adds 2, so a stored 8 selects position 10 again.
                    Preferences.init(ViewSettingsDialog.this.getSafeActivity()).setString("timeline_font", "" + (timelineFontSpinner.getSelectedItemPosition() - 2));
                    // Shifted by one and undone by the plus one on load, so position 2 stores "1".
                    Preferences.init(ViewSettingsDialog.this.getSafeActivity()).setString("timeline_height", "" + (timelineRowHeightSpinner.getSelectedItemPosition() - 1));
                    Preferences.init(ViewSettingsDialog.this.getSafeActivity()).setBoolean("timeline_desc", alwaysShowDescBox.isChecked());
                    Preferences.init(ViewSettingsDialog.this.getSafeActivity()).setBoolean("check_show_timerline", tunerStateBox.isChecked());
                    Preferences.init(ViewSettingsDialog.this.getSafeActivity()).setBoolean("check_show_dayselection_timeline", daySelectorBox.isChecked());
                    // check_show_fab is also written by the magazine block, so the FAB choice is
                    // shared between the timeline and magazine views. eventpopup_click below is
                    // shared the same way.
                    Preferences.init(ViewSettingsDialog.this.getSafeActivity()).setBoolean("check_show_fab", showFabBox.isChecked());
                    Preferences.init(ViewSettingsDialog.this.getSafeActivity()).setString("picon_background_timeline", "" + piconBackgroundTimelineSpinner.getSelectedItemPosition());
                    Preferences.init(ViewSettingsDialog.this.getSafeActivity()).setString("eventpopup_click", "" + eventPopupSpinner.getSelectedItemPosition());
                }
                if (ViewSettingsDialog.this.provider instanceof MagazineFragment) {
                    // Reuses the timeline font, row-height and width spinners under magazine keys.
                    // The font keeps the minus-two shift, but height and width are stored without
                    // an offset, matching the unshifted reads in the load section.
                    Preferences.init(ViewSettingsDialog.this.getSafeActivity()).setString("magazine_font", "" + (timelineFontSpinner.getSelectedItemPosition() - 2));
                    Preferences.init(ViewSettingsDialog.this.getSafeActivity()).setString("magazine_height", "" + timelineRowHeightSpinner.getSelectedItemPosition());
                    Preferences.init(ViewSettingsDialog.this.getSafeActivity()).setString("magazine_width", "" + timelineRowWidthSpinner.getSelectedItemPosition());
                    Preferences.init(ViewSettingsDialog.this.getSafeActivity()).setString("picon_background_magazine", "" + piconBackgroundTimelineSpinner.getSelectedItemPosition());
                    Preferences.init(ViewSettingsDialog.this.getSafeActivity()).setBoolean("check_show_dayselection_magazine", daySelectorBox.isChecked());
                    Preferences.init(ViewSettingsDialog.this.getSafeActivity()).setBoolean("check_show_fab", showFabBox.isChecked());
                    Preferences.init(ViewSettingsDialog.this.getSafeActivity()).setString("eventpopup_click", "" + eventPopupSpinner.getSelectedItemPosition());
                }
                // Each of the four types writes its own suffixed set of keys. The screenshot view
                // stores no preview key because its preview box is hidden on load.
                if ((ViewSettingsDialog.this.provider instanceof RemoteControlFragment) || (ViewSettingsDialog.this.provider instanceof ZapperFragment) || (ViewSettingsDialog.this.provider instanceof NowPlayingFragment) || (ViewSettingsDialog.this.provider instanceof ScreenshotFragment)) {
                    if (ViewSettingsDialog.this.provider instanceof RemoteControlFragment) {
                        Preferences.init(ViewSettingsDialog.this.getSafeActivity()).setBoolean("check_showpreview_remote", previewBox.isChecked());
                        Preferences.init(ViewSettingsDialog.this.getSafeActivity()).setBoolean("check_screen_video_remote", showVideoBox.isChecked());
                        Preferences.init(ViewSettingsDialog.this.getSafeActivity()).setBoolean("check_screen_osd_remote", showOsdBox.isChecked());
                    } else if (ViewSettingsDialog.this.provider instanceof ZapperFragment) {
                        Preferences.init(ViewSettingsDialog.this.getSafeActivity()).setBoolean("check_showpreview_zap", previewBox.isChecked());
                        Preferences.init(ViewSettingsDialog.this.getSafeActivity()).setBoolean("check_screen_video_zap", showVideoBox.isChecked());
                        Preferences.init(ViewSettingsDialog.this.getSafeActivity()).setBoolean("check_screen_osd_zap", showOsdBox.isChecked());
                    } else if (ViewSettingsDialog.this.provider instanceof NowPlayingFragment) {
                        Preferences.init(ViewSettingsDialog.this.getSafeActivity()).setBoolean("check_showpreview_nowplaying", previewBox.isChecked());
                        Preferences.init(ViewSettingsDialog.this.getSafeActivity()).setBoolean("check_screen_video_nowplaying", showVideoBox.isChecked());
                        Preferences.init(ViewSettingsDialog.this.getSafeActivity()).setBoolean("check_screen_osd_nowplaying", showOsdBox.isChecked());
                    } else if (ViewSettingsDialog.this.provider instanceof ScreenshotFragment) {
                        Preferences.init(ViewSettingsDialog.this.getSafeActivity()).setBoolean("check_screen_video_screenshot", showVideoBox.isChecked());
                        Preferences.init(ViewSettingsDialog.this.getSafeActivity()).setBoolean("check_screen_osd_screenshot", showOsdBox.isChecked());
                    }
                }
                if (ViewSettingsDialog.this.provider instanceof RemoteControlFragment) {
                    Preferences.init(ViewSettingsDialog.this.getSafeActivity()).setBoolean("remotecontrol_fit", fitScreenBox.isChecked());
                }
                if (ViewSettingsDialog.this.provider instanceof EpgFragment) {
                    Preferences.init(ViewSettingsDialog.this.getSafeActivity()).setBoolean("use_cardview", showCardsBox.isChecked());
                }
                // Runs last, after all the writes above, and for every provider, including one
                // that matched no block.
                AppController.getInstance(ViewSettingsDialog.this.getSafeActivity()).saveLocations(null, "VIEWSETTINGS_CHANGED");
            }
        }).setNegativeButton(R.string.cancel, new CancelClickListener()).create();
        // The fit option exists only for the remote control view. For the others it is hidden and
        // its state is never saved.
        if (this.provider instanceof RemoteControlFragment) {
            fitScreenBox.setVisibility(View.VISIBLE);
            fitScreenBox.setChecked(Preferences.init(getSafeActivity()).getBoolean2("remotecontrol_fit", false));
        } else {
            fitScreenBox.setVisibility(View.GONE);
        }
        // setChecked does not invoke the OnClickListeners wired above, so loading stored values
        // bypasses the guard and toggle listeners, which act only on later user clicks.
        if ((this.provider instanceof RemoteControlFragment) || (this.provider instanceof ZapperFragment) || (this.provider instanceof NowPlayingFragment) || (this.provider instanceof ScreenshotFragment)) {
            if (this.provider instanceof RemoteControlFragment) {
                previewBox.setChecked(Preferences.init(getSafeActivity()).getBoolean2("check_showpreview_remote", true));
                showVideoBox.setChecked(Preferences.init(getSafeActivity()).getBoolean2("check_screen_video_remote", true));
                showOsdBox.setChecked(Preferences.init(getSafeActivity()).getBoolean2("check_screen_osd_remote", true));
            } else if (this.provider instanceof ZapperFragment) {
                previewBox.setChecked(Preferences.init(getSafeActivity()).getBoolean2("check_showpreview_zap", true));
                showVideoBox.setChecked(Preferences.init(getSafeActivity()).getBoolean2("check_screen_video_zap", true));
                showOsdBox.setChecked(Preferences.init(getSafeActivity()).getBoolean2("check_screen_osd_zap", true));
            } else if (this.provider instanceof NowPlayingFragment) {
                previewBox.setChecked(Preferences.init(getSafeActivity()).getBoolean2("check_showpreview_nowplaying", true));
                showVideoBox.setChecked(Preferences.init(getSafeActivity()).getBoolean2("check_screen_video_nowplaying", true));
                showOsdBox.setChecked(Preferences.init(getSafeActivity()).getBoolean2("check_screen_osd_nowplaying", true));
            } else if (this.provider instanceof ScreenshotFragment) {
                showVideoBox.setChecked(Preferences.init(getSafeActivity()).getBoolean2("check_screen_video_screenshot", true));
                showOsdBox.setChecked(Preferences.init(getSafeActivity()).getBoolean2("check_screen_osd_screenshot", true));
            }
            // The screenshot view has no stored preview setting, so its preview box stays hidden
            // while video and OSD are shown.
            if (this.provider instanceof ScreenshotFragment) {
                previewBox.setVisibility(View.GONE);
            } else {
                previewBox.setVisibility(View.VISIBLE);
            }
            showVideoBox.setVisibility(View.VISIBLE);
            showOsdBox.setVisibility(View.VISIBLE);
        } else {
            previewBox.setVisibility(View.GONE);
            showVideoBox.setVisibility(View.GONE);
            showOsdBox.setVisibility(View.GONE);
        }
        if ((this.provider instanceof EpgNowFragment) || (this.provider instanceof EpgFragment) || (this.provider instanceof MovieFragment)) {
            progressBarBox.setChecked(Preferences.init(getSafeActivity()).getBoolean2("check_show_progress", true));
            progressBarBox.setVisibility(View.VISIBLE);
        } else {
            progressBarBox.setVisibility(View.GONE);
        }
        if (this.provider instanceof MovieFragment) {
            virtualFolderBox.setChecked(Preferences.init(getSafeActivity()).getBoolean2("virtual_folder", true));
            virtualFolderBox.setVisibility(View.VISIBLE);
        } else {
            virtualFolderBox.setVisibility(View.GONE);
        }
        if ((this.provider instanceof EpgNowFragment) || (this.provider instanceof MovieFragment) || (this.provider instanceof TimerFragment)) {
            // The stored number is the raw spinner position written by the OK handler.
            piconBackgroundSpinner.setSelection(Preferences.init(getSafeActivity()).getInteger(0, "picon_background"));
            piconBackgroundRow.setVisibility(View.VISIBLE);
            piconBackgroundRow2.setVisibility(View.VISIBLE);
        } else {
            piconBackgroundRow.setVisibility(View.GONE);
            piconBackgroundRow2.setVisibility(View.GONE);
        }
        if ((this.provider instanceof EpgNowFragment) || (this.provider instanceof MovieFragment) || (this.provider instanceof TimerFragment) || (this.provider instanceof TimelineFragment) || (this.provider instanceof MagazineFragment)) {
            piconShortClickSpinner.setSelection(Preferences.init(getSafeActivity()).getInteger(1, "picon_short_click"));
            piconLongClickSpinner.setSelection(Preferences.init(getSafeActivity()).getInteger(2, "picon_long_click"));
            // In the modes flagged at the top these rows stay hidden, but their spinners are still
            // loaded, so OK writes the loaded positions back unchanged.
            piconShortClickRow.setVisibility(hideAdvanced != 0 ? 8 : 0);
            piconLongClickRow.setVisibility(hideAdvanced != 0 ? 8 : 0);
            piconShortClickRow2.setVisibility(hideAdvanced != 0 ? 8 : 0);
            piconLongClickRow2.setVisibility(hideAdvanced != 0 ? 8 : 0);
        } else {
            piconShortClickRow.setVisibility(View.GONE);
            piconLongClickRow.setVisibility(View.GONE);
            piconShortClickRow2.setVisibility(View.GONE);
            piconLongClickRow2.setVisibility(View.GONE);
        }
        if ((this.provider instanceof EpgNowFragment) || (this.provider instanceof EpgFragment) || (this.provider instanceof TimerFragment) || (this.provider instanceof TimelineFragment)) {
            movieIconBox.setChecked(Preferences.init(getSafeActivity()).getBoolean2("check_show_movie", true));
            movieIconBox.setVisibility(View.GONE);
        } else {
            movieIconBox.setVisibility(View.GONE);
        }
        if ((this.provider instanceof EpgNowFragment) || (this.provider instanceof TimerFragment) || (this.provider instanceof MovieFragment)) {
            channelNameBox.setChecked(Preferences.init(getSafeActivity()).getBoolean2("show_channel_name", false));
            channelNameBox.setVisibility(View.VISIBLE);
            // Adds back the one subtracted on save, so a stored -1 selects position 0 and a stored
            // 0 selects position 1.
            piconSizeSpinner.setSelection(Preferences.init(getSafeActivity()).getInteger(0, "picon_size").intValue() + 1);
            piconSizeSpinner.setVisibility(View.VISIBLE);
            piconSizeRow.setVisibility(View.VISIBLE);
            piconSizeRow2.setVisibility(View.VISIBLE);
        } else {
            channelNameBox.setVisibility(View.GONE);
            piconSizeSpinner.setVisibility(View.GONE);
            piconSizeRow.setVisibility(View.GONE);
            piconSizeRow2.setVisibility(View.GONE);
        }
        if ((this.provider instanceof EpgNowFragment) || (this.provider instanceof TimerFragment) || (this.provider instanceof MovieFragment) || (this.provider instanceof EpgFragment)) {
            // Same plus-one mapping as picon size: a stored 1 selects position 2.
            textSizeSpinner.setSelection(Preferences.init(getSafeActivity()).getInteger(1, "textsize").intValue() + 1);
            textSizeSpinner.setVisibility(View.VISIBLE);
            textSizeRow.setVisibility(View.VISIBLE);
            textSizeRow2.setVisibility(View.VISIBLE);
        } else {
            textSizeSpinner.setVisibility(View.GONE);
            textSizeRow.setVisibility(View.GONE);
            textSizeRow2.setVisibility(View.GONE);
        }
        if ((this.provider instanceof EpgNowFragment) || (this.provider instanceof MovieFragment) || (this.provider instanceof EpgFragment)) {
            streamButtonBox.setChecked(Preferences.init(getSafeActivity()).getBoolean2("show_stream_button", true));
            streamButtonBox.setVisibility(View.VISIBLE);
        } else {
            streamButtonBox.setVisibility(View.GONE);
        }
        if (this.provider instanceof EpgNowFragment) {
            showAfterBox.setChecked(Preferences.init(getSafeActivity()).getBoolean2("check_show_after", true));
            showAfterBox.setVisibility(View.VISIBLE);
            channelNumberBox.setChecked(Preferences.init(getSafeActivity()).getBoolean2("show_channel_number", false));
            channelNumberBox.setVisibility(View.VISIBLE);
        } else {
            showAfterBox.setVisibility(View.GONE);
            channelNumberBox.setVisibility(View.GONE);
        }
        if (this.provider instanceof EpgFragment) {
            showCardsBox.setChecked(Preferences.init(getSafeActivity()).getBoolean2("use_cardview", false));
            // Card view is offered only for the EPG view and is hidden in the flagged modes. OK
            // still writes the loaded state back.
            showCardsBox.setVisibility(hideAdvanced != 0 ? 8 : 0);
        } else {
            showCardsBox.setVisibility(View.GONE);
        }
        if (this.provider instanceof TimelineFragment) {
            // The event popup position is stored unshifted, under a key shared with the magazine
            // branch.
            eventPopupSpinner.setSelection(Preferences.init(getSafeActivity()).getInteger(1, "eventpopup_click").intValue());
            // Large layouts pass 8 and others pass 2 to getInt2 before the plus-two shift, so if
            // that number is returned the positions are 10 and 4. The OK handler subtracts 2
            // again.
            timelineFontSpinner.setSelection(Preferences.getInstance().getInt2(AppController.getInstance(getSafeActivity()).isLargeLayout() ? 8 : 2, "timeline_font") + 2);
            // Large layouts pass 0 and others pass 1 before the plus-one shift, giving position 1
            // or 2 when that number is returned. Saving subtracts 1 again.
            timelineRowHeightSpinner.setSelection(Preferences.init(getSafeActivity()).getInteger(!AppController.getInstance(getSafeActivity()).isLargeLayout() ? 1 : 0, "timeline_height").intValue() + 1);
            piconBackgroundTimelineSpinner.setSelection(Preferences.init(getSafeActivity()).getInteger(0, "picon_background_timeline"));
            // The description box starts from the layout size, because isLargeLayout is passed as
            // the boolean alongside the key.
            alwaysShowDescBox.setChecked(Preferences.init(getSafeActivity()).getBoolean2("timeline_desc", AppController.getInstance(getSafeActivity()).isLargeLayout()));
            tunerStateBox.setChecked(Preferences.init(getSafeActivity()).getBoolean2("check_show_timerline", false));
            daySelectorBox.setChecked(Preferences.init(getSafeActivity()).getBoolean2("check_show_dayselection_timeline", true));
            showFabBox.setChecked(Preferences.init(getSafeActivity()).getBoolean2("check_show_fab", true));
            alwaysShowDescBox.setVisibility(View.VISIBLE);
            // Tuner state and event popup are hidden in the flagged modes, but their loaded values
            // are still written on OK.
            tunerStateBox.setVisibility(hideAdvanced != 0 ? 8 : 0);
            daySelectorBox.setVisibility(View.VISIBLE);
            timelineFontRow.setVisibility(View.VISIBLE);
            timelineRowHeightRow.setVisibility(View.VISIBLE);
            piconBackgroundTimelineRow.setVisibility(View.VISIBLE);
            timelineFontRow2.setVisibility(View.VISIBLE);
            timelineRowHeightRow2.setVisibility(View.VISIBLE);
            piconBackgroundTimelineRow2.setVisibility(View.VISIBLE);
            // The column-width rows belong to the magazine view only, and the timeline view never
            // saves a width.
            timelineColWidthRow.setVisibility(View.GONE);
            timelineRowWidthRow2.setVisibility(View.GONE);
            eventPopupSpinner.setVisibility(hideAdvanced != 0 ? 8 : 0);
            timelineEventPopupRow.setVisibility(hideAdvanced != 0 ? 8 : 0);
            eventPopupRow.setVisibility(hideAdvanced != 0 ? 8 : 0);
        } else if (this.provider instanceof MagazineFragment) {
            eventPopupSpinner.setSelection(Preferences.init(getSafeActivity()).getInteger(1, "eventpopup_click").intValue());
            timelineFontSpinner.setSelection(Preferences.getInstance().getInt2(AppController.getInstance(getSafeActivity()).isLargeLayout() ? 8 : 2, "magazine_font") + 2);
            // Height and width are read without an offset, matching the unshifted save.
            timelineRowHeightSpinner.setSelection(Preferences.init(getSafeActivity()).getInteger(1, "magazine_height"));
            timelineRowWidthSpinner.setSelection(Preferences.init(getSafeActivity()).getInteger(1, "magazine_width"));
            piconBackgroundTimelineSpinner.setSelection(Preferences.init(getSafeActivity()).getInteger(0, "picon_background_magazine"));
            daySelectorBox.setChecked(Preferences.init(getSafeActivity()).getBoolean2("check_show_dayselection_magazine", true));
            showFabBox.setChecked(Preferences.init(getSafeActivity()).getBoolean2("check_show_fab", true));
            // No description or tuner-state option here, and the OK handler saves neither for the
            // magazine view.
            alwaysShowDescBox.setVisibility(View.GONE);
            daySelectorBox.setVisibility(View.VISIBLE);
            tunerStateBox.setVisibility(View.GONE);
            timelineFontRow.setVisibility(View.VISIBLE);
            timelineRowHeightRow.setVisibility(View.VISIBLE);
            piconBackgroundTimelineRow.setVisibility(View.VISIBLE);
            timelineFontRow2.setVisibility(View.VISIBLE);
            timelineRowHeightRow2.setVisibility(View.VISIBLE);
            piconBackgroundTimelineRow2.setVisibility(View.VISIBLE);
            timelineColWidthRow.setVisibility(View.VISIBLE);
            timelineRowWidthRow2.setVisibility(View.VISIBLE);
            eventPopupSpinner.setVisibility(View.VISIBLE);
            timelineEventPopupRow.setVisibility(View.VISIBLE);
            eventPopupRow.setVisibility(View.VISIBLE);
        } else {
            // The FAB box is hidden only here. In the timeline and magazine branches it keeps the
            // visibility the layout gives it.
            alwaysShowDescBox.setVisibility(View.GONE);
            daySelectorBox.setVisibility(View.GONE);
            showFabBox.setVisibility(View.GONE);
            tunerStateBox.setVisibility(View.GONE);
            timelineFontRow.setVisibility(View.GONE);
            timelineRowHeightRow.setVisibility(View.GONE);
            piconBackgroundTimelineRow.setVisibility(View.GONE);
            timelineFontRow2.setVisibility(View.GONE);
            timelineRowHeightRow2.setVisibility(View.GONE);
            piconBackgroundTimelineRow2.setVisibility(View.GONE);
            timelineColWidthRow.setVisibility(View.GONE);
            timelineRowWidthRow2.setVisibility(View.GONE);
            eventPopupSpinner.setVisibility(View.GONE);
            timelineEventPopupRow.setVisibility(View.GONE);
            eventPopupRow.setVisibility(View.GONE);
        }
        return alertDialog;
    }
}

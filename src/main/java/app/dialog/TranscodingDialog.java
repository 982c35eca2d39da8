/*
 * Lets the user either stream a service or file directly or transcode it, with optional custom
 * framerate, bitrate, resolution and codec. Two radio buttons toggle the settings block through
 * setTranscodingVisibility. When custom settings were enabled last time, each spinner is
 * preselected from its stored preference. Both buttons dispatch either a StreamRequest through
 * TaskManager, when filePath is set, or AppController.startStream for serviceNumber and service.
 * The transcode button first saves the radio choice and any custom values.
 */
package app.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import de.zenrotec.dreamepg.player.R;

import app.epg.AppController;
import app.main.Preferences;
import app.model.EpgEvent;
import app.model.ServiceItem;
import app.task.StreamRequest;
import app.task.TaskManager;

public final class TranscodingDialog extends BaseDialogFragment {
    /**
     * allowRecord, keepOpen, playbackSource, serviceNumber and service are read only when a button
     * is pressed and are handed to startStream or StreamRequest, so they need to be set before
     * then.
     */
    public boolean allowRecord;
    public boolean keepOpen;
    public EpgEvent playbackSource;
    /**
     * A non-null path switches both buttons from live service streaming to a file request under
     * streamName.
     */
    public String filePath;
    public String streamName;
    public int serviceNumber;
    public ServiceItem service;

    public TranscodingDialog() {
        this.filePath = null;
    }

    /**
     * Hidden settings are GONE, so they take no space in the layout.
     */
    public static void setTranscodingVisibility(View rootView, boolean isVisible) {
        if (isVisible) {
            rootView.findViewById(R.id.transcoding_settings).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.transcoding_settings).setVisibility(View.GONE);
        }
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog alertDialog;
        final View dialogView = LayoutInflater.from(getSafeActivity()).inflate(R.layout.fragment_dialog_transcoding, null);
        final RadioButton radioButtonCustom = (RadioButton) dialogView.findViewById(R.id.radioButtonCustom);
        final Spinner sc = (Spinner) dialogView.findViewById(R.id.spinner_wizard_transcode_framerate);
        final Spinner sc2 = (Spinner) dialogView.findViewById(R.id.spinner_wizard_transcode_bitrate);
        final Spinner sc3 = (Spinner) dialogView.findViewById(R.id.spinner_wizard_transcode_resolution);
        final Spinner sc4 = (Spinner) dialogView.findViewById(R.id.spinner_wizard_transcode_codec);
        final String[] framerateValues = getSafeResources().getStringArray(R.array.pref_transcoding_framerate_value);
        final String[] bitrateValues = getSafeResources().getStringArray(R.array.pref_transcoding_bitrate_value);
        final String[] resolutionValues = getSafeResources().getStringArray(R.array.pref_transcoding_resolution);
        final String[] codecVauleMap = getSafeResources().getStringArray(R.array.pref_transcoding_codec);

        // A checked custom button shows the settings; a checked default button hides them.
        radioButtonCustom.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                TranscodingDialog.setTranscodingVisibility(dialogView, isChecked);
            }
        });
        ((RadioButton) dialogView.findViewById(R.id.radioButtonDefault)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                TranscodingDialog.setTranscodingVisibility(dialogView, !isChecked);
            }
        });


        // The explicit visibility calls are needed because setChecked on a button already in that
        // state fires no change listener, so the layout would otherwise keep its inflated
        // visibility.
        if (Preferences.init(getSafeActivity()).getBoolean2("transcoding_params_enabled", false)) {
            radioButtonCustom.setChecked(true);
            setTranscodingVisibility(dialogView, true);
        } else {
            radioButtonCustom.setChecked(false);
            setTranscodingVisibility(dialogView, false);
        }

        // Preselect the spinners from the stored values, falling back to fixed defaults
        if (radioButtonCustom.isChecked()) {
            // getInt2 takes the default first here; 29970 applies when nothing is stored, and
            // Integer.parseInt throws on any non-numeric array entry.
            final int intValue = Preferences.init(getSafeActivity()).getInt2(29970, "transcoding_framerate");
            boolean idfound = false;
            int id = 0;
            for (String str : framerateValues) {
                if (Integer.parseInt(str) == intValue) {
                    idfound = true;
                    break;
                }

                id++;
            }
            if (idfound) {
                sc.setSelection(id);
            } else {
                // Fallback is position 3 of the framerate array.
                sc.setSelection(3);
            }

            final String defaultPreferenceValue = Preferences.init(getSafeActivity()).getString2("transcoding_resolution", "1280x720");
            idfound = false;
            id = 0;
            for (String str : resolutionValues) {
                if (str.equals(defaultPreferenceValue)) {
                    idfound = true;
                    break;
                }

                id++;
            }
            if (idfound) {
                sc3.setSelection(id);
            } else {
                sc3.setSelection(0);
            }


            final String defaultPreferenceValue2 = Preferences.init(getSafeActivity()).getString2("transcoding_codec", "Auto");
            idfound = false;
            id = 0;
            for (String str : codecVauleMap) {
                if (str.equals(defaultPreferenceValue2)) {
                    idfound = true;
                    break;
                }

                id++;
            }
            if (idfound) {
                sc4.setSelection(id);
            } else {
                sc4.setSelection(0);
            }


            // 500000 applies when no bitrate is stored; the fallback position is 5.
            final int intValue3 = Preferences.init(getSafeActivity()).getInt2(500000, "transcoding_bitrate");
            idfound = false;
            id = 0;
            for (String str : bitrateValues) {
                if (Integer.parseInt(str) == intValue3) {
                    idfound = true;
                    break;
                }

                id++;
            }
            if (idfound) {
                sc2.setSelection(id);
            } else {
                sc2.setSelection(5);
            }
        }

        // Stream passes false for the transcode flag and does not touch the stored settings; the
        // neutral button passes true.
        alertDialog = new AlertDialog.Builder(getSafeActivity(), AppController.getInstance(getSafeActivity()).getDialogTheme2()).setTitle(R.string.stream_or_transcode).setView(dialogView).setCancelable(true).setPositiveButton(R.string.stream_or_transcode_stream, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                if (filePath != null) {
                    TaskManager.getInstance(getSafeActivity()).addTask(new StreamRequest("Stream file", filePath, false, streamName, playbackSource));
                } else {
                    AppController.getInstance(getSafeActivity()).startStream(getSafeActivity(), serviceNumber, service, false, keepOpen, allowRecord, null, playbackSource);
                }
            }
        }).setNeutralButton(R.string.stream_or_transcode_transcode, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                // The radio state is stored even when default is chosen, so the next dialog opens
                // with the same choice.
                Preferences.init(getSafeActivity()).setBoolean("transcoding_params_enabled", radioButtonCustom.isChecked());

                if (radioButtonCustom.isChecked()) {
                    // Spinner positions index the same arrays used for preselection, so each saved
                    // value is an entry of its array.
                    Preferences.init(getSafeActivity()).setString("transcoding_framerate", framerateValues[sc.getSelectedItemPosition()]);
                    Preferences.init(getSafeActivity()).setString("transcoding_bitrate", bitrateValues[sc2.getSelectedItemPosition()]);
                    Preferences.init(getSafeActivity()).setString("transcoding_resolution", resolutionValues[sc3.getSelectedItemPosition()]);
                    Preferences.init(getSafeActivity()).setString("transcoding_codec", codecVauleMap[sc4.getSelectedItemPosition()]);
                }

                if (filePath != null) {
                    TaskManager.getInstance(getSafeActivity()).addTask(new StreamRequest("Transcode file", filePath, true, streamName, playbackSource));
                } else {
                    AppController.getInstance(getSafeActivity()).startStream(getSafeActivity(), serviceNumber, service, true, keepOpen, allowRecord, null, playbackSource);
                }

                dialog.cancel();
            }
        }).create();
        return alertDialog;
    }
}

/*
 * Greys out or re-enables one fixed set of streaming controls when a checkbox changes. Checking
 * disables the host, movie and service port fields, the player app spinner, the three HTTPS
 * switches and the transcoding switch, and unchecking enables them again. The controls are
 * captured at construction, and the listener changes only their enabled state, never their values
 * or visibility.
 */
package app.wizard2;

import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;

public final class StreamingToggleListener implements CompoundButton.OnCheckedChangeListener
{

    /**
     * These references are held for the listener's lifetime, and all eight must be non-null
     * because onCheckedChanged calls each one without a check.
     */
    public final EditText editTextHost;
    public final EditText editTextMoviePort;
    public final EditText editTextServicePort;
    public final Spinner streamingList;
    public final CheckBox switchHttps;
    public final CheckBox switchHttpsChannels;
    public final CheckBox switchHttpsTranscoding;
    public final CheckBox switchTranscode;

    /**
     * The second parameter is stored as editTextMoviePort.
     */
    public StreamingToggleListener(EditText editTextHost, EditText editTextHostMoviePort, EditText editTextServicePort, Spinner streamingList, CheckBox switchHttps, CheckBox switchHttpsChannels, CheckBox switchHttpsTranscoding, CheckBox switchTranscode)
    {
        this.editTextHost = editTextHost;
        this.editTextMoviePort = editTextHostMoviePort;
        this.editTextServicePort = editTextServicePort;
        this.streamingList = streamingList;
        this.switchHttps = switchHttps;
        this.switchHttpsChannels = switchHttpsChannels;
        this.switchHttpsTranscoding = switchHttpsTranscoding;
        this.switchTranscode = switchTranscode;
    }

    /**
     * buttonView is ignored and only isChecked decides, so one instance behaves the same on any
     * checkbox it is attached to.
     */
    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        if (isChecked)
        {
            editTextHost.setEnabled(false);
            editTextMoviePort.setEnabled(false);
            editTextServicePort.setEnabled(false);
            streamingList.setEnabled(false);
            switchHttps.setEnabled(false);
            switchHttpsChannels.setEnabled(false);
            switchHttpsTranscoding.setEnabled(false);
            switchTranscode.setEnabled(false);
        }
        else
        {
            editTextHost.setEnabled(true);
            editTextMoviePort.setEnabled(true);
            editTextServicePort.setEnabled(true);
            streamingList.setEnabled(true);
            switchHttps.setEnabled(true);
            switchHttpsChannels.setEnabled(true);
            switchHttpsTranscoding.setEnabled(true);
            switchTranscode.setEnabled(true);
        }
    }
}

/*
 * Enables or disables the four FTP input fields together so they follow the checked state of the
 * checkbox this listener is attached to.
 */
package app.wizard2;

import android.widget.CompoundButton;
import android.widget.EditText;

public final class FtpFieldToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final EditText serverField;
    public final EditText portField;
    public final EditText userField;
    public final EditText passwordField;

    public FtpFieldToggleListener(EditText server, EditText port, EditText user, EditText password) {
        serverField = server;
        portField = port;
        userField = user;
        passwordField = password;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        // Unchecked disables all four fields and checked enables them, so their text cannot be
        // edited while the box is unchecked.
        if (!z) {
            serverField.setEnabled(false);
            portField.setEnabled(false);
            userField.setEnabled(false);
            passwordField.setEnabled(false);
        } else {
            serverField.setEnabled(true);
            portField.setEnabled(true);
            userField.setEnabled(true);
            passwordField.setEnabled(true);
        }
    }
}

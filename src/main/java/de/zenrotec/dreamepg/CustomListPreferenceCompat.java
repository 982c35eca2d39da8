package de.zenrotec.dreamepg;

import android.app.AlertDialog;
import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

/**
 * List preference whose entries are filled at run time (delay steps, channels of the first
 * bouquet): without entries its dialog opens empty instead of failing, and a stored value that is
 * not among the entries simply leaves nothing selected.
 */
public class CustomListPreferenceCompat extends ListPreference
{
    public CustomListPreferenceCompat(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder)
    {
        if (getEntries() == null || getEntryValues() == null)
        {
            setEntries(new CharSequence[0]);
            setEntryValues(new CharSequence[0]);
        }
        super.onPrepareDialogBuilder(builder);
    }
}

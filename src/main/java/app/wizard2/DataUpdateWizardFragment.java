/*
 * Wizard slide that configures automatic data updates: an on/off checkbox, a daily update time, an
 * update interval and a zap-before setting, all stored in Preferences. setupView loads the saved
 * values into the widgets and wires the time field to a time picker. canGoForward writes the
 * widgets back to Preferences and then moves the pager itself, first asking whether to skip ahead
 * when updates are turned off. The layout is kept in a static rootView that setupView fills and
 * the other methods read, so setupView must run before them.
 */
package app.wizard2;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Build;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.heinrichreimersoftware.materialintro.view.FadeableViewPager;

import app.database.DatabaseHelper;
import app.datepicker.TimePickerFragment;
import app.datepicker.TimeSetListener;
import app.util.DateParser;
import de.zenrotec.dreamepg.WizardActivityMaterial;
import de.zenrotec.dreamepg.player.R;
import app.epg.AppController;
import app.epg.DreamEpgConnection;
import app.main.Preferences;
import app.wizard.WizardFragment;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

public class DataUpdateWizardFragment extends WizardFragment implements PropertyChangeListener, TimeSetListener {

    /**
     * Static, so every instance reads the view last passed to setupView.
     */
    public static View rootView;

    @Override
    public final boolean canGoBackward() {
        EditText editTextTime = (EditText) rootView.findViewById(R.id.editTextWizardTime);
        // Removing the focus and click listeners stops the time picker from opening while the
        // pager moves back.
        editTextTime.setOnFocusChangeListener(null);
        editTextTime.setOnClickListener(null);
        return true;
    }

    @Override
    public final boolean canGoForward() {

        // Spinner positions map by index into these value arrays, so each spinner's entries must
        // line up with its array; position 2 stores the third value.
        String[] zapBeforeValues = getRes().getStringArray(R.array.pref_zapbefore_value);
        String[] intervalValues = getRes().getStringArray(R.array.pref_updateinterval_value);

        EditText editTextTime = (EditText) rootView.findViewById(R.id.editTextWizardTime);
        Spinner spinnerInterval = (Spinner) rootView.findViewById(R.id.spinner_wizard_interval);
        Spinner spinnerZapBefore = (Spinner) rootView.findViewById(R.id.spinner_wizard_zapbefore);
        CheckBox checkBoxDataUpdateEnable = (CheckBox) rootView.findViewById(R.id.checkBoxWizardDataUpdate);

        Preferences.init(getAppActivity()).setBoolean("check_dataupdate", checkBoxDataUpdateEnable.isChecked());
        Preferences.init(getAppActivity()).setString("zap_before", zapBeforeValues[spinnerZapBefore.getSelectedItemPosition()]);
        Preferences.init(getAppActivity()).setString("update_interval", intervalValues[spinnerInterval.getSelectedItemPosition()]);

        try {
            Date timeDate = null;
            {
                // The text is parsed with the locale of the shared time format; if it fails to
                // parse, update_time keeps its previous value and the other settings are still
                // saved.
                timeDate = DateParser.parse(editTextTime.getText().toString(), DatabaseHelper.getTimeFormat().config.locale);
                Preferences.init(getAppActivity()).setLong("update_time", (timeDate).getTime());
            }
        } catch (ParseException e) {
            // NOP
        }

        // With updates unchecked, the user is asked whether to skip ahead instead of moving on;
        // answering no leaves the wizard on this slide.
        if (!checkBoxDataUpdateEnable.isChecked()) {

            AppCompatActivity activity = getAppActivity();
            AppController.getInstance(getAppActivity()).getClass();
            AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.Theme_ZenroTec_Material_Alert_Dialog_Light);

            builder.setTitle(R.string.update_recommended);
            builder.setMessage(R.string.update_recommended_msg);
            builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // Jump two slides ahead
                    final FadeableViewPager viewPager = (FadeableViewPager) getWizardActivity().findViewById(R.id.mi_pager);

                    if (viewPager != null) {
                        // Adds two to the shared page counter and moves the pager there, passing
                        // over the next slide, then turns off right swipes on the pager.
                        viewPager.setCurrentItem(WizardActivityMaterial.currentPage += 2);
                        viewPager.setSwipeRightEnabled(false);
                    }

                }
            });

            builder.setNegativeButton(R.string.no, null);

            Dialog alertDialog = builder.create();
            try {
                alertDialog.show();
            } catch (Exception e) {
            }
        } else {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                AppController.getInstance(getAppActivity()).getClass();
            }

            // Move to next slide
            getWizardActivity().nextSlideSilently();
        }

        // Listeners are removed on every path, so after this call tapping or focusing the time
        // field no longer opens the picker until setupView runs again.
        editTextTime.setOnFocusChangeListener(null);
        editTextTime.setOnClickListener(null);
        // Always returns false; moving forward is done here by nextSlideSilently or by the
        // dialog's pager jump.
        return false;
    }

    @Override
    public final void setTimeText(int timeField, Date time) {
        EditText editTextTime = (EditText) rootView.findViewById(timeField);
        editTextTime.setText(DatabaseHelper.getTimeFormat().format(time));
    }

    @Override
    public final void setupView(View rootView) {
        // Registers for AppController property changes, undone in onDestroyView; propertyChange
        // ignores every event.
        AppController.getInstance(getAppActivity()).addListener(this);

        DreamEpgConnection.getInstance().resources = getRes();
        this.rootView = rootView;

        final EditText editTextTime = (EditText) rootView.findViewById(R.id.editTextWizardTime);
        Spinner spinnerInterval = (Spinner) rootView.findViewById(R.id.spinner_wizard_interval);
        Spinner spinnerZapBefore = (Spinner) rootView.findViewById(R.id.spinner_wizard_zapbefore);
        CheckBox checkBoxDataUpdateEnable = (CheckBox) rootView.findViewById(R.id.checkBoxWizardDataUpdate);

        // Time
        String[] zapBeforeArray = getRes().getStringArray(R.array.pref_zapbefore_value);
        long time = Preferences.init(getAppActivity()).getLong("update_time", 0);
        // A stored value of 0 means no time was saved yet, so 23:00 is shown, written as 11:00 PM
        // when the device uses a 12-hour clock.
        if (time == 0) {

            if (DateFormat.is24HourFormat(getAppActivity())) {
                editTextTime.setText("23:00");
            } else {
                editTextTime.setText("11:00 PM");
            }

        } else {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(time);

            editTextTime.setText(DatabaseHelper.getTimeFormat().format(cal.getTime()));
        }

        // Zap before

        int index = 0;
        String currentValue = Preferences.init(getAppActivity()).getString("zap_before", "");
        boolean found = false;
        // Linear search for the saved value; if it is the third array entry the index ends at 2,
        // and if it is missing or empty the first entry is selected.
        for (String value : zapBeforeArray) {
            if (value.equals(currentValue)) {
                found = true;
                break;
            }
            index++;
        }
        if (found) {
            spinnerZapBefore.setSelection(index);
        } else {
            spinnerZapBefore.setSelection(0);
        }

        // Update interval

        String[] intervalArray = getRes().getStringArray(R.array.pref_updateinterval_value);
        index = 0;
        currentValue = Preferences.init(getAppActivity()).getString("update_interval", "");
        found = false;
        for (String value : intervalArray) {
            if (value.equals(currentValue)) {
                found = true;
                break;
            }
            index++;
        }
        if (found) {
            spinnerInterval.setSelection(index);
        } else {
            spinnerInterval.setSelection(0);
        }

        // Enable update

        checkBoxDataUpdateEnable.setChecked(Preferences.init(getAppActivity()).getBoolean("check_dataupdate", true));

        // Focus opens the picker; the click handler covers taps on a field that already has focus,
        // where no focus change occurs.
        editTextTime.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    showTimeEditor(R.id.editTextWizardTime, editTextTime.getText().toString().trim());
                }
            }
        });

        editTextTime.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (v.hasFocus()) {
                    showTimeEditor(R.id.editTextWizardTime, editTextTime.getText().toString().trim());
                }
            }
        });

        // Focus goes to the checkbox so the time field does not start focused and open the picker
        // at once.
        checkBoxDataUpdateEnable.requestFocus();
    }

    /**
     * Opens a TimePickerFragment seeded from the given text and tagged with the time field's id as
     * a string; this fragment is set as its listener so a chosen time can come back through
     * setTimeText.
     */
    public final void showTimeEditor(int timeView, String time) {
        TimePickerFragment timePicker = new TimePickerFragment();

        AppController.getInstance(getAppActivity()).getClass();
        timePicker.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Theme_ZenroTec_Material_Alert_Dialog_Light);

        timePicker.listener = this;
        timePicker.setTimeFromString(time);
        timePicker.show(getAppActivity().getFragmentManager(), Integer.valueOf(R.id.editTextWizardTime).toString());
    }

    @Override
    public final void onDestroyView() {
        AppController.getInstance(getAppActivity()).removeListener(this);
        super.onDestroyView();
    }

    @Override
    public final int getLayoutId() {
        return R.layout.wizard_05_dataupdate;
    }

    @Override
    public final void propertyChange(PropertyChangeEvent event) {
    }

}

/*
 * Edits an autotimer held in static fields, so the edit survives the fragment being recreated.
 * onCreate starts a blank one when no opener stored one, and onCreateView fills the widgets from
 * the model. Choice, time and location fields write the model as soon as the user picks, while
 * text fields and check boxes are copied in only by readFields. Save and delete queue a task on
 * TaskManager and then go back one page. The static fields are shared by every instance, so at
 * most one editor's state can be held at a time.
 */
package app.autotimer;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.datepicker.DreamFragment;
import app.epg.AppController;
import app.model.EpgEvent;
import app.model.LocationList;
import app.task.AddAutotimerTask;
import app.task.ChangeAutotimerTask;
import app.task.DeleteAutotimerTask;
import app.task.TaskManager;
import de.zenrotec.dreamepg.player.R;

/**
 * Editor of one autotimer of the receiver's AutoTimer plugin: name, search text and type, case,
 * time span, location, after-event action, zap instead of record, duplicate avoidance and whether
 * it is active. Save adds it (new or from a template) or changes the original on the receiver;
 * delete removes the original.
 */
public final class AutoTimerEditFragment extends DreamFragment {
    /** The autotimer being edited, and the one it was opened from. */
    public static AutoTimer autoTimer;
    /**
     * The edited copy goes to the change task together with this one, and the delete task gets
     * this one alone.
     */
    public static AutoTimer template;
    /** True for a new autotimer. */
    public static boolean newEntry;
    /** Set while the editor's state is saved, so the screen below can open it again. */
    public static boolean pending;

    /** True when opened on an event's values: saving creates a new autotimer. */
    public boolean isTemplate;
    /**
     * Null until onCreateView runs; readFields then does nothing.
     */
    public View rootView;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Only when no opener stored an autotimer does the editor start a new one, with a blank
        // template.
        if (autoTimer == null) {
            autoTimer = new AutoTimer();
            template = new AutoTimer();
            newEntry = true;
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Not attached here (false); the container attaches the returned view itself.
        rootView = inflater.inflate(R.layout.fragment_autotimer_edit, container, false);
        ((EditText) rootView.findViewById(R.id.editTextName)).setText(autoTimer.getTitle());
        ((EditText) rootView.findViewById(R.id.editTextMatch)).setText(autoTimer.getMatch());
        ((Switch) rootView.findViewById(R.id.switchEnabled)).setChecked(autoTimer.isEnabled());
        ((CheckBox) rootView.findViewById(R.id.checkBoxCase)).setChecked("sensitive".equals(autoTimer.searchCase));
        ((CheckBox) rootView.findViewById(R.id.checkBoxJustPlay)).setChecked(autoTimer.justPlay);
        ((CheckBox) rootView.findViewById(R.id.checkBoxAvoidDuplicates)).setChecked(autoTimer.avoidDuplicate > 0);
        setupChoice(R.id.textViewSearchType, R.array.autotimer_searchtype_labels, R.array.autotimer_searchtype_values, R.string.autotimer_searchtype, true);
        setupChoice(R.id.textViewAfterEvent, R.array.autotimer_afterevent_labels, R.array.autotimer_afterevent_values, R.string.autotimer_afterevent, false);
        setupTime(R.id.textViewTimeFrom, true);
        setupTime(R.id.textViewTimeTo, false);
        setupLocation();
        return rootView;
    }

    /** A field showing one of a fixed list of plugin values; a tap chooses another one. */
    private void setupChoice(final int viewId, int labelsRes, int valuesRes, final int titleRes, final boolean searchType) {
        final String[] labels = getResources().getStringArray(labelsRes);
        final String[] values = getResources().getStringArray(valuesRes);
        final TextView view = rootView.findViewById(viewId);
        // getAfterEvent gives "default" for an empty value, so the after-event choice can match an
        // entry in values.
        String current = searchType ? autoTimer.getSearchType() : autoTimer.getAfterEvent();
        // A value not found in values leaves the first label shown, and the model keeps its own
        // value until the user picks one.
        int selected = 0;
        for (int i = 0; i < values.length; i++) {
            if (values[i].equals(current)) {
                selected = i;
            }
        }
        view.setText(labels[selected]);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity, AppController.getInstance(mainActivity).getDialogTheme2());
                builder.setTitle(titleRes);
                builder.setItems(labels, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        view.setText(labels[which]);
                        if (searchType) {
                            // Only the model changes here; nothing reaches the receiver until
                            // Save.
                            autoTimer.searchType = values[which];
                        } else {
                            autoTimer.afterEvent = values[which];
                        }
                    }
                });
                builder.setNegativeButton(R.string.cancel, null);
                // If show throws, the exception is dropped and the tap has no effect.
                try {
                    builder.create().show();
                } catch (Exception ignored) {
                }
            }
        });
    }

    /** Begin or end of the time span ("HH:mm"); a long press clears it. */
    private void setupTime(int viewId, final boolean from) {
        final TextView view = rootView.findViewById(viewId);
        String value = from ? autoTimer.timeFrom : autoTimer.timeTo;
        // An unset end shows the any-time label instead of an empty field.
        view.setText(value != null && value.length() > 0 ? value : getString(R.string.autotimer_any_time));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new TimePickerDialog(mainActivity, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker picker, int hourOfDay, int minute) {
                        // Locale.US keeps ASCII digits, so 7 and 5 become "07:05".
                        // AutoTimer.isTimeSpanEnabled reports a span only once both ends are set.
                        String time = String.format(Locale.US, "%02d:%02d", hourOfDay, minute);
                        if (from) {
                            autoTimer.timeFrom = time;
                        } else {
                            autoTimer.timeTo = time;
                        }
                        view.setText(time);
                    }
                }, 20, 15, true).show();
            }
        });
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (from) {
                    autoTimer.timeFrom = "";
                } else {
                    autoTimer.timeTo = "";
                }
                view.setText(R.string.autotimer_any_time);
                // Returning true consumes the long press, so no click (and no time picker) follows
                // it.
                return true;
            }
        });
    }

    /** The recording location, chosen from the receiver's locations. */
    private void setupLocation() {
        final TextView view = rootView.findViewById(R.id.textViewLocation);
        // A null or empty location shows the default label.
        view.setText(autoTimer.location != null && autoTimer.location.length() > 0 ? autoTimer.location : getString(R.string.location_default_long));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LocationList list = AppController.getInstance(mainActivity).getLocations(null, false, false);
                // The chosen location string itself becomes the model's location, in the list's
                // order.
                final String[] items = list.locations.toArray(new String[0]);
                AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity, AppController.getInstance(mainActivity).getDialogTheme2());
                builder.setTitle(R.string.recording_profile);
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        autoTimer.location = items[which];
                        view.setText(items[which]);
                    }
                });
                builder.setNegativeButton(R.string.cancel, null);
                try {
                    builder.create().show();
                } catch (Exception ignored) {
                }
            }
        });
    }

    /** Copies the text fields and check boxes into the edited autotimer. */
    public final void readFields() {
        // Before the view exists, the model is left as it is.
        if (rootView == null) {
            return;
        }
        // Trimmed, so a name of only spaces becomes empty and fails the check on save.
        autoTimer.setTitle(((EditText) rootView.findViewById(R.id.editTextName)).getText().toString().trim());
        autoTimer.setMatch(((EditText) rootView.findViewById(R.id.editTextMatch)).getText().toString().trim());
        autoTimer.enabled = ((Switch) rootView.findViewById(R.id.switchEnabled)).isChecked();
        // Written back as either "sensitive" or "insensitive"; any other value read from the
        // plugin is replaced.
        autoTimer.searchCase = ((CheckBox) rootView.findViewById(R.id.checkBoxCase)).isChecked() ? "sensitive" : "insensitive";
        autoTimer.justPlay = ((CheckBox) rootView.findViewById(R.id.checkBoxJustPlay)).isChecked();
        // The box was shown checked for any value above 0, so a stored 2 comes back as 1; the
        // setter keeps both field names equal.
        autoTimer.setAvoidDuplicateDescription(((CheckBox) rootView.findViewById(R.id.checkBoxAvoidDuplicates)).isChecked() ? 1 : 0);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Cleared once the editor is visible again after a state save.
        pending = false;
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // Nothing goes into the Bundle; the text is kept in the static autoTimer, so it has to be
        // copied from the widgets before the state is saved.
        readFields();
        pending = true;
        super.onSaveInstanceState(outState);
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_edit_save, menu);
        MenuItem delete = menu.findItem(R.id.menu_edit_delete);
        if (delete != null) {
            // A new or template-based autotimer has no original on the receiver to delete.
            delete.setVisible(!newEntry && !isTemplate);
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_edit_save) {
            readFields();
            // Name and search text are both required; without them the error shows, the editor
            // stays open and the item counts as handled.
            if (autoTimer.getTitle() == null || autoTimer.getTitle().length() == 0 || autoTimer.getMatch() == null || autoTimer.getMatch().length() == 0) {
                AppController.getInstance(mainActivity).showErrorDialog(mainActivity, getString(R.string.autotimer_edit), getString(R.string.autotimer_missing_fields), true);
                return true;
            }
            // New and template-based entries are added; otherwise the template stands for the
            // original to change.
            if (newEntry || isTemplate) {
                TaskManager.getInstance(mainActivity).addTask(new AddAutotimerTask(autoTimer));
            } else {
                TaskManager.getInstance(mainActivity).addTask(new ChangeAutotimerTask(autoTimer, template));
            }
            // The task is only queued; the editor closes without waiting for its result.
            close();
            return true;
        }
        if (item.getItemId() == R.id.menu_edit_delete) {
            // Deletes using the template, the values as opened, not the edited ones.
            TaskManager.getInstance(mainActivity).addTask(new DeleteAutotimerTask("Delete autotimer", template));
            close();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public final void close() {
        // Cleared first, so a page below does not reopen the editor after it closed.
        pending = false;
        try {
            // As Back does: the page below becomes the current one, with its title and menu.
            mainActivity.onBackPressed();
        } catch (Exception ignored) {
        }
    }

    @Override
    public final String getTitle() {
        // Matches the delete item's rule: new or template-based entries are titled as created,
        // others as edited.
        return mainActivity.getString(newEntry || isTemplate ? R.string.create_autotimer : R.string.autotimer_edit);
    }

    @Override
    public final View getContentView() {
        return rootView;
    }

    @Override
    public final EpgEvent getCurrentEvent() {
        // onCreate has already made this non-null before the page is shown.
        return autoTimer;
    }

    @Override
    public final List<EpgEvent> getEvents() {
        List<EpgEvent> events = new ArrayList<>();
        // Empty list while no autotimer is stored.
        if (autoTimer != null) {
            events.add(autoTimer);
        }
        return events;
    }

    /** The editor shows no list: a refresh only keeps the input. */
    @Override
    public final void refresh() {
        // Only the input is kept; the widgets are not refilled from the model.
        readFields();
    }

    /** The editor keeps its input when an action ends. */
    @Override
    public final void onFinishAction() {
        // Keeps typed text in the model so a later rebuild of the view shows it again.
        readFields();
    }
}

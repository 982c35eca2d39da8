/*
 * A timer editor screen that edits the timer held in the static event field, so the timer outlives
 * any one instance of the screen. When no timer was set before it opens, onCreate makes a blank
 * one and enters create mode. onViewCreated fills every field from that timer, and each field's
 * click handler opens a picker or dialog that writes its choice straight into the timer and
 * updates the label. The name, disabled and VPS switches are copied back only by readName, which
 * runs before state saving, refresh, action end and save. Save checks the timer and queues an add
 * task, and delete queues removal of originalEvent; both then leave the screen as Back does.
 */
package app.timers;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import app.database.DatabaseHelper;
import app.epg.AppController;
import app.epg.now.EpgNowClickListener;
import app.model.EpgEvent;
import app.model.LocationList;
import app.model.ServiceItem;
import app.task.DeleteTimerTask;
import app.task.TaskManager;
import app.task.TimerRequest;
import de.zenrotec.dreamepg.player.R;

/**
 * Timer editor: name, service, begin and end, record type, repeat days, after-event action,
 * recording location, tags, disabled state and VPS of the timer in the static event. Save adds it
 * (a changed timer replaces the original one on the receiver), delete removes the original.
 */
public class NavigationRequest extends BaseTimerFragment {
    /** The timer being edited, and a copy of it as the editor was opened. */
    public static EpgEvent event;
    /**
     * Save hands this to the add task as the timer to replace, and delete removes this one, so the
     * receiver's timer is found by its unedited values.
     */
    public static EpgEvent originalEvent;
    /** True for a new timer. */
    public static boolean createMode;
    /** Set while the editor's state is saved, so the screen below can open it again. */
    public static boolean pending;

    /**
     * The view passed to onViewCreated, which is the one onCreateView returned.
     */
    public View rootView;
    /**
     * The inflated layout; every field lookup goes through it, so it must be set before
     * populateFields runs.
     */
    public View contentView;

    /** Repeat days of the receiver's bit mask, Monday 1 to Sunday 64. */
    public static final int[] REPEAT_BITS = {1, 2, 4, 8, 16, 32, 64};

    /**
     * Gives the same static timer as getCurrentEvent.
     */
    public static EpgEvent getCurrentTimer() {
        return event;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // A timer set before the screen opens is kept as it is; only without one does the screen
        // start blank, with an empty original and create mode on.
        if (event == null) {
            event = new EpgEvent();
            originalEvent = new EpgEvent();
            createMode = true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_timer_edit, container, false);
        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = view;
        // Runs after onCreateView, so contentView already holds the inflated layout here.
        populateFields();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Once the editor is visible again it no longer counts as waiting to be reopened.
        pending = false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Copies the typed name and the two switches into the static timer first, so
        // populateFields can restore them when the view is built again.
        readName();
        pending = true;
        super.onSaveInstanceState(outState);
    }

    /** Fills the fields from the timer and wires their pickers. */
    public void populateFields() {
        setupNameField();
        setupServiceField();
        setupTimeFields();
        setupRecordTypeField();
        Switch stateSwitch = (Switch) contentView.findViewById(R.id.switchTimerState);
        // The switch is on when the timer is disabled; readName writes it back as "1" or "0".
        stateSwitch.setChecked(event.isDisabled());
        setupRepeatField();
        setupAfterEventField();
        setupLocationPicker();
        setupTagsField();
        Switch vpsSwitch = (Switch) contentView.findViewById(R.id.switchVPS);
        // Not every layout has a VPS switch, a description handle or date fields, so each is
        // null-checked.
        if (vpsSwitch != null) {
            vpsSwitch.setChecked(event.vps);
            vpsSwitch.setOnCheckedChangeListener(new VpsSwitchListener(this, vpsSwitch));
        }
        View handle = contentView.findViewById(R.id.handle_timer);
        if (handle != null) {
            TextView description = contentView.findViewById(R.id.textViewTimerDescription);
            // Title and extended description are joined, limited to 1500.
            description.setText(AppController.combineTextLimited(event.description, event.descriptionExtended, 1500));
            handle.setOnClickListener(new EpgNowClickListener(2, this));
        }
    }

    public void setupNameField() {
        ((EditText) contentView.findViewById(R.id.editTextName)).setText(event.getTitle());
    }

    public void setupServiceField() {
        TextView serviceView = findTextView(R.id.textViewService);
        // Without a service name a placeholder text is shown; the choice arrives through
        // onServiceSelected.
        serviceView.setText(event.getServiceName() != null ? event.getServiceName() : getString(R.string.service2));
        serviceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showServicePicker(getBouquet());
            }
        });
    }

    /** Begin and end, each a date and a time picker. */
    public void setupTimeFields() {
        TextView startDate = findTextView(R.id.textViewStartDate);
        // A layout without the date field skips both the labels and all four pickers.
        if (startDate == null) {
            return;
        }
        updateTimeLabels();
        startDate.setOnClickListener(new DateTimeClickListener(true, true));
        findTextView(R.id.textViewStartTime).setOnClickListener(new DateTimeClickListener(true, false));
        findTextView(R.id.textViewEndDate).setOnClickListener(new DateTimeClickListener(false, true));
        findTextView(R.id.textViewEndTime).setOnClickListener(new DateTimeClickListener(false, false));
    }

    public void updateTimeLabels() {
        // A missing begin or end leaves its labels with the layout's own text.
        if (event.start != null) {
            findTextView(R.id.textViewStartDate).setText(AppController.getInstance(mainActivity).formatDate(event.start, true));
            findTextView(R.id.textViewStartTime).setText(DatabaseHelper.getTimeFormat().format(event.start));
        }
        if (event.end != null) {
            findTextView(R.id.textViewEndDate).setText(AppController.getInstance(mainActivity).formatDate(event.end, true));
            findTextView(R.id.textViewEndTime).setText(DatabaseHelper.getTimeFormat().format(event.end));
        }
    }

    public void setupRecordTypeField() {
        TextView typeView = findTextView(R.id.textViewRecordType);
        if (typeView == null) {
            return;
        }
        String[] options = getResources().getStringArray(R.array.timer_record_types);
        // Index 1 when justPlay is "1", else 2 when alwaysZap is "1", else 0; justPlay wins when
        // both are set, and the options array needs at least three entries.
        int selected = "1".equals(event.justPlay) ? 1 : "1".equals(event.alwaysZap) ? 2 : 0;
        typeView.setText(options[selected]);
        typeView.setOnClickListener(new RecordTypeClickListener(this, options, typeView));
    }

    public void setupRepeatField() {
        ArrayList<String> values = new ArrayList<>();
        ArrayList<String> labels = new ArrayList<>();
        // The weekday array must hold at least seven names in the same order as REPEAT_BITS;
        // values become "1" to "64" and labels the day names.
        String[] days = getResources().getStringArray(R.array.timer_weekdays);
        for (int i = 0; i < REPEAT_BITS.length; i++) {
            values.add(String.valueOf(REPEAT_BITS[i]));
            labels.add(days[i]);
        }
        TextView repeatView = findTextView(R.id.textViewRepeat);
        repeatView.setText(repeatLabel(labels));
        repeatView.setOnClickListener(new RepeatClickListener(this, values, labels));
    }

    /** The repeat days of the timer as text, or "once". */
    public String repeatLabel(List<?> labels) {
        // For example, mask 65 is 1 + 64, giving the first and seventh labels joined by ", "; mask
        // 0 gives the "once" text.
        int mask = repeatMask();
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < REPEAT_BITS.length; i++) {
            if ((mask & REPEAT_BITS[i]) != 0) {
                if (text.length() > 0) {
                    text.append(", ");
                }
                text.append(labels.get(i));
            }
        }
        return text.length() > 0 ? text.toString() : getString(R.string.timer_repeat_once);
    }

    public int repeatMask() {
        try {
            // A null or non-numeric value counts as 0, which is shown as once.
            return event.repeated != null ? Integer.parseInt(event.repeated) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public void setupAfterEventField() {
        String[] options = getResources().getStringArray(R.array.timer_afterevent_options);
        TextView afterView = findTextView(R.id.textViewAfterEvent);
        // afterEvent "1" picks option 1, "2" picks option 2, and anything else, null included,
        // picks option 0.
        int selected = "1".equals(event.afterEvent) ? 1 : "2".equals(event.afterEvent) ? 2 : 0;
        afterView.setText(options[selected]);
        afterView.setOnClickListener(new AfterEventClickListener(this, options, afterView));
    }

    /** The recording location, chosen from the receiver's locations. */
    public void setupLocationPicker() {
        final TextView locationView = findTextView(R.id.textViewLocation);
        // A null or empty location shows the default location text.
        locationView.setText(event.location != null && event.location.length() > 0 ? event.location : getString(R.string.location_default_long));
        locationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The locations are fetched on every tap, so the list is as the app holds it at
                // that moment.
                LocationList list = AppController.getInstance(mainActivity).getLocations(null, false, false);
                final String[] items = list.locations.toArray(new String[0]);
                AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity, AppController.getInstance(mainActivity).getDialogTheme2());
                builder.setTitle(R.string.recording_profile);
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the tapped row, indexing the same array the dialog shows.
                        event.setLocation(items[which]);
                        locationView.setText(items[which]);
                    }
                });
                builder.setNegativeButton(R.string.cancel, null);
                // A failure to show the dialog is dropped and the field stays unchanged.
                try {
                    builder.create().show();
                } catch (Exception ignored) {
                }
            }
        });
    }

    public void setupTagsField() {
        TextView tagsView = findTextView(R.id.textViewTags);
        String tags = event.getTags();
        tagsView.setText(tags != null && tags.trim().length() > 0 ? tags : getString(R.string.tags));
        tagsView.setOnClickListener(new TagsClickListener(this));
    }

    /**
     * A multiple choice of values. Mode 0 (tags): every value is offered, those in selected are
     * ticked, the ticked ones become the timer's tags. Mode 1 (repeat): the labels (days) are
     * offered, the ticked days' values add up to the repeat mask.
     */
    public void showChoiceDialog(final int viewId, final List values, final List selected, final int mode) {
        // In mode 1, ticks come from the current mask, not from selected, which there holds the
        // day labels; in mode 0, a value is ticked when selected contains it, compared with
        // equals.
        final boolean[] checked = new boolean[values.size()];
        final String[] items = new String[values.size()];
        int mask = repeatMask();
        for (int i = 0; i < values.size(); i++) {
            if (mode == 1) {
                items[i] = String.valueOf(selected.get(i));
                // For example, mask 5 ticks the rows of values "1" and "4", the first and third
                // days.
                checked[i] = (mask & Integer.parseInt(String.valueOf(values.get(i)))) != 0;
            } else {
                items[i] = String.valueOf(values.get(i));
                checked[i] = selected.contains(values.get(i));
            }
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity, AppController.getInstance(mainActivity).getDialogTheme2());
        builder.setTitle(mode == 1 ? R.string.timer_repeat : R.string.tags);
        builder.setMultiChoiceItems(items, checked, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                // Ticks live only in this array until OK, so Cancel leaves the timer unchanged.
                checked[which] = isChecked;
            }
        });
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (mode == 1) {
                    int newMask = 0;
                    for (int i = 0; i < checked.length; i++) {
                        if (checked[i]) {
                            // Ticking the first and third days gives 1 | 4 = 5, stored as "5".
                            newMask |= Integer.parseInt(String.valueOf(values.get(i)));
                        }
                    }
                    event.repeated = String.valueOf(newMask);
                    // selected holds the labels in mode 1, which repeatLabel needs.
                    findTextView(viewId).setText(repeatLabel(selected));
                } else {
                    StringBuilder tags = new StringBuilder();
                    for (int i = 0; i < checked.length; i++) {
                        if (checked[i]) {
                            if (tags.length() > 0) {
                                // Tags are joined by single spaces; with none ticked the timer
                                // gets an empty string while the label shows the placeholder.
                                tags.append(" ");
                            }
                            tags.append(items[i]);
                        }
                    }
                    event.tags = tags.toString();
                    findTextView(viewId).setText(tags.length() > 0 ? tags.toString() : getString(R.string.tags));
                }
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
        try {
            builder.create().show();
        } catch (Exception ignored) {
        }
    }

    /** Shows the text as the timer's name. */
    @Override
    public void setLabel(String label) {
        // The title is set even before the view exists; the field is updated only once contentView
        // is there.
        event.setTitle(label);
        if (contentView != null) {
            ((EditText) contentView.findViewById(R.id.editTextName)).setText(label);
        }
    }

    @Override
    public void onServiceSelected(ServiceItem serviceItem) {
        // Both the reference and the name are kept; save needs the reference.
        event.setServiceRef(serviceItem.getReference());
        event.setServiceName(serviceItem.getServiceName());
        findTextView(R.id.textViewService).setText(serviceItem.getServiceName());
    }

    public void readName() {
        if (contentView != null && event != null) {
            // The name is stored trimmed.
            event.setTitle(((EditText) contentView.findViewById(R.id.editTextName)).getText().toString().trim());
            Switch stateSwitch = (Switch) contentView.findViewById(R.id.switchTimerState);
            // The disabled flag is kept as the string "1" or "0", not a boolean.
            event.disabled = stateSwitch.isChecked() ? "1" : "0";
            Switch vpsSwitch = (Switch) contentView.findViewById(R.id.switchVPS);
            if (vpsSwitch != null) {
                event.vps = vpsSwitch.isChecked();
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_edit_save, menu);
        MenuItem delete = menu.findItem(R.id.menu_edit_delete);
        if (delete != null) {
            // A new timer has no original on the receiver, so delete is hidden in create mode.
            delete.setVisible(!createMode);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_edit_save) {
            save();
            return true;
        }
        if (item.getItemId() == R.id.menu_edit_delete) {
            // The original, not the edited copy, is deleted, so unsaved changes do not affect
            // which timer is matched.
            TaskManager.getInstance(mainActivity).addTask(new DeleteTimerTask("Delete timer", originalEvent, false));
            close();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** Sends the timer to the receiver; a changed timer replaces the original one. */
    public void save() {
        readName();
        // readName runs first so the switches count; a service reference, both times and an end
        // strictly after the begin are needed, so a 20:00 begin with a 20:00 end is rejected and
        // the editor stays open.
        if (event.getServiceRef() == null || event.start == null || event.end == null || !event.end.after(event.start)) {
            AppController.getInstance(mainActivity).showErrorDialog(mainActivity, getString(R.string.edit_timer), getString(R.string.timer_missing_fields), true);
            return;
        }
        TimerRequest request = new TimerRequest("Add timer", 2, event, false);
        // A changed timer replaces the original one on the receiver.
        if (!createMode) {
            request.oldTimer = originalEvent;
        }
        TaskManager.getInstance(mainActivity).addTask(request);
        close();
    }

    public void close() {
        // Cleared so the screen below does not reopen the editor after it closes.
        pending = false;
        try {
            // As Back does: the page below becomes the current one, with its title and menu.
            mainActivity.onBackPressed();
        } catch (Exception ignored) {
        }
    }

    @Override
    public String getTitle() {
        // The title follows create mode, so it depends on createMode being set before the screen
        // is shown.
        return mainActivity.getString(createMode ? R.string.create_timer : R.string.edit_timer);
    }

    @Override
    public View getContentView() {
        return contentView;
    }

    @Override
    public EpgEvent getCurrentEvent() {
        return event;
    }

    @Override
    public List<EpgEvent> getEvents() {
        // The list holds zero or one timer, never more.
        List<EpgEvent> events = new ArrayList<>();
        if (event != null) {
            events.add(event);
        }
        return events;
    }

    /** The editor shows no list: a refresh only reads the fields again. */
    @Override
    public void refresh() {
        readName();
        // Reading first keeps typed text, which populateFields would otherwise overwrite from the
        // older timer values.
        populateFields();
    }

    /** The editor keeps its input when an action ends. */
    @Override
    public void onFinishAction() {
        readName();
    }

    /** Opens the date or time picker of the begin or the end and keeps the duration when the begin moves. */
    public final class DateTimeClickListener implements View.OnClickListener {
        public final boolean begin;
        public final boolean date;

        public DateTimeClickListener(boolean begin, boolean date) {
            this.begin = begin;
            this.date = date;
        }

        @Override
        public void onClick(View v) {
            // With no value yet, the picker starts at the current date and time.
            final Calendar calendar = Calendar.getInstance();
            Date current = begin ? event.start : event.end;
            if (current != null) {
                calendar.setTime(current);
            }
            if (date) {
                new DatePickerDialog(mainActivity, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        // Only the date changes; the time of day stays as it was.
                        calendar.set(year, month, dayOfMonth);
                        apply(calendar.getTime());
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
            } else {
                new TimePickerDialog(mainActivity, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        calendar.set(Calendar.MINUTE, minute);
                        // Seconds are zeroed; milliseconds keep whatever the calendar already had.
                        calendar.set(Calendar.SECOND, 0);
                        apply(calendar.getTime());
                    }
                }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true).show();
            }
        }

        private void apply(Date time) {
            if (begin) {
                // For example, begin 20:00 and end 21:30 give 90 minutes, so moving the begin to
                // 22:00 puts the end at 23:30; a missing time or a duration of zero or less leaves
                // the end alone.
                long duration = event.start != null && event.end != null ? event.end.getTime() - event.start.getTime() : 0;
                event.setStart(time);
                if (duration > 0) {
                    event.setEnd(new Date(time.getTime() + duration));
                }
            } else {
                // Moving the end never moves the begin; an end not after the begin is caught only
                // by save.
                event.setEnd(time);
            }
            // Both pairs of labels are redrawn, since moving the begin can also change the end.
            updateTimeLabels();
        }
    }
}

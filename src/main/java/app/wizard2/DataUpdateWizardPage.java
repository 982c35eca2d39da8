/*
 * Lets the user choose which data categories to refresh and, for EPG, which bouquets. initView
 * restores the saved choices from Preferences into fixed checkboxes and builds one checkbox per
 * bouquet from AppController, tracking them in the static serviceCheckBoxes map. saveSettings
 * later reads the same boxes back through the static rootView and writes them to Preferences, so
 * initView must have run first. The EPG box and the bouquet boxes drive each other:
 * bindEpgCheckBox makes the EPG box check or clear every bouquet, while each bouquet box updates
 * the EPG box with that listener detached so the change does not cascade back.
 */
package app.wizard2;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;

import de.zenrotec.dreamepg.player.R;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.main.Preferences;
import app.epg.AppController;
import app.epg.DreamEpgConnection;
import app.model.ServiceList;
import app.wizard.WizardFragment;

public class DataUpdateWizardPage extends WizardFragment implements PropertyChangeListener {

    /**
     * Set by initView and read later by saveSettings; being static, it always points at the most
     * recently initialised view.
     */
    public static View rootView;
    /**
     * Static, so it outlives a single view; initView detaches and removes the previous entries
     * before filling it again for the new layout.
     */
    public static final HashMap<ServiceList, CheckBox> serviceCheckBoxes = new HashMap<>();

    /**
     * Attaches the listener that mirrors the EPG box onto every bouquet box. Callers detach it
     * with setOnCheckedChangeListener(null) before changing the EPG box from code, then call this
     * again to restore it.
     */
    public static void bindEpgCheckBox(
            final View container) {
        final CheckBox epgCheckBox = container.findViewById(R.id.checkBoxEPG);
        epgCheckBox.
                setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Each setChecked here also fires that bouquet box's own listener, which
                        // in turn sets the EPG box while this listener is detached.
                        if (isChecked) {
                            for (ServiceList serv : serviceCheckBoxes
                                    .keySet())
                                serviceCheckBoxes
                                        .get(serv).setChecked(true);

                        } else {
                            for (ServiceList serv : serviceCheckBoxes
                                    .keySet())
                                serviceCheckBoxes
                                        .get(serv).setChecked(false);
                        }

                    }
                });

    }

    @Override
    public boolean saveSettings() {
        CheckBox checkBoxEPG = (CheckBox) rootView.findViewById(R.id.checkBoxEPG);
        CheckBox checkBoxMovies = (CheckBox) rootView.findViewById(R.id.checkBoxMovies);
        CheckBox checkBoxTags = rootView.findViewById(R.id.checkBoxTags);
        CheckBox checkBoxTimer = (CheckBox) rootView.findViewById(R.id.checkBoxTimer);
        CheckBox checkBoxCover = rootView.findViewById(R.id.checkBoxCover);

        // Each category flag is written under its own key; the bouquets flag is always stored as
        // true because this page has no box for it.
        Preferences.init(getCurrentActivity()).setBoolean(
                "DATAUPDATE_CONTENT_TIMER",
                checkBoxTimer.isChecked());
        Preferences.init(getCurrentActivity()).setBoolean(
                "DATAUPDATE_CONTENT_BOUQUETS", true);

        Preferences.init(getCurrentActivity()).setBoolean(
                "DATAUPDATE_CONTENT_MOVIES",
                checkBoxMovies.isChecked());
        Preferences.init(getCurrentActivity()).setBoolean(
                "DATAUPDATE_CONTENT_TAGS",
                checkBoxTags.isChecked());
        Preferences.init(getCurrentActivity()).setBoolean(
                "DATAUPDATE_CONTENT_COVER",
                checkBoxCover.isChecked());

        Preferences.init(getCurrentActivity()).setBoolean(
                "DATAUPDATE_CONTENT_EPG",
                checkBoxEPG.isChecked());

        // The bouquet selection is stored only while EPG is on; with EPG off the details key is
        // cleared to an empty string.
        if (checkBoxEPG.isChecked()) {
            StringBuilder builder = new StringBuilder();

            // Commas inside bouquet names are escaped so the list stays comma-separated
            for (ServiceList serv : serviceCheckBoxes.keySet()) {
                // Order follows HashMap iteration, not on-screen order. Example: checked bouquets
                // "News" and "Sport, HD" give "News,Sport#31# HD" (in either order), which
                // initView splits on commas and unescapes back to the two names.
                if (serviceCheckBoxes.get(serv).isChecked()) {
                    if (builder.length() == 0)
                        builder = new StringBuilder(serv.bouquetName
                                .replace(",", "#31#"));
                    else
                        builder.append(",").append(
                                serv.bouquetName.replace(",", "#31#"));
                }
            }

            Preferences.init(getCurrentActivity()).setString(
                    "DATAUPDATE_CONTENT_EPG_DETAILS",
                    builder.toString());
        } else {
            Preferences.init(getCurrentActivity()).setString(
                    "DATAUPDATE_CONTENT_EPG_DETAILS", "");
        }

        return true;
    }

    @Override
    public void initView(View view) {
        // Stored first so saveSettings and the listeners can reach this layout later.
        rootView = view;

        bindEpgCheckBox(view);

        DreamEpgConnection.getInstance().resources = getWizardResources();

        AppController.getInstance(getCurrentActivity()).addListener(
                this);
        final CheckBox checkBoxEPG = (CheckBox) view.findViewById(R.id.checkBoxEPG);
        final CheckBox checkBoxMovies = (CheckBox) view.findViewById(R.id.checkBoxMovies);
        final CheckBox checkBoxTags = view.findViewById(R.id.checkBoxTags);
        final CheckBox checkBoxTimer = (CheckBox) view.findViewById(R.id.checkBoxTimer);
        final CheckBox checkBoxCover = view.findViewById(R.id.checkBoxCover);
        LinearLayout linearLayoutServices = (LinearLayout) view.findViewById(R.id.linearLayoutServices);

        List<String> bouquetsList = new ArrayList<>();
        checkBoxTimer.setChecked(Preferences.init(getCurrentActivity()).getBoolean2(
                "DATAUPDATE_CONTENT_TIMER", true));
        checkBoxMovies.setChecked(Preferences.init(getCurrentActivity()).getBoolean2(
                "DATAUPDATE_CONTENT_MOVIES", true));
        checkBoxTags.setChecked(Preferences.init(getCurrentActivity()).getBoolean2(
                "DATAUPDATE_CONTENT_TAGS", true));
        checkBoxCover.setChecked(Preferences.init(getCurrentActivity()).getBoolean2(
                "DATAUPDATE_CONTENT_COVER", false));
        // The listener is detached while the saved state is restored, so restoring does not check
        // or clear all bouquet boxes; at this point the map still holds the previous view's boxes.
        checkBoxEPG.setOnCheckedChangeListener(null);
        checkBoxEPG.setChecked(Preferences.init(getCurrentActivity()).getBoolean2(
                "DATAUPDATE_CONTENT_EPG", true));
        bindEpgCheckBox(view);

        if (checkBoxEPG.isChecked()) {
            // saveSettings never writes "ALL", so it only comes from the default when the key has
            // never been saved, in which case every bouquet starts checked.
            String epgDetails = Preferences.init(getCurrentActivity()).getString2(
                    "DATAUPDATE_CONTENT_EPG_DETAILS", "ALL");
            if (epgDetails.equals("ALL")) {
                for (ServiceList bouquet : AppController.getInstance(getCurrentActivity()).getBouquets())
                    bouquetsList.add((bouquet).bouquetName);
            } else {
                for (String bouquetName : epgDetails.split(","))
                    bouquetsList.add(bouquetName.replace("#31#", ","));
            }
        }

        // Swaps the intro text for a different string resource when AppController reports
        // isOldVersion.
        if (AppController.getInstance(getCurrentActivity()).isOldVersion()) {
            TextView textViewDataUpdate = (TextView) view
                    .findViewById(R.id.textViewDataUpdate);
            textViewDataUpdate
                    .setText(R.string.choose_data_update_wizard_free);
        }

        // Old boxes lose their listeners before removal so that nothing fires against the previous
        // layout while the map is rebuilt.
        for (ServiceList serv : serviceCheckBoxes.keySet()) {
            CheckBox checkBox = serviceCheckBoxes.get(serv);
            checkBox.setOnCheckedChangeListener(null);
            linearLayoutServices.removeView(checkBox);
        }

        serviceCheckBoxes.clear();

        for (ServiceList bouquet : AppController.getInstance(getCurrentActivity()).getBouquets()) {

            final AppCompatCheckBox checkBox = new AppCompatCheckBox(
                    new ContextThemeWrapper(getCurrentActivity(),
                            R.style.WizardFormLabelCheckboxWizard));
            // Before Lollipop the button tint is set explicitly; both states get the same colour
            // value, so enabled and disabled buttons look alike.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                ColorStateList colorStates = new ColorStateList(
                        new int[][]{
                                new int[]{-android.R.attr.state_enabled},
                                new int[]{android.R.attr.state_enabled}
                        },
                        new int[]{
                                -1, // disabled
                                -1  // enabled
                        }
                );
                checkBox.setSupportButtonTintList(colorStates);
            }

            checkBox.setText(bouquet.bouquetName);
            checkBox.setTextColor(Color.WHITE);
            // The checked state is set before the listener is attached, so building the list
            // triggers no cascade to the EPG box.
            checkBox.setChecked(bouquetsList.contains(bouquet.bouquetName));
            AppController.getInstance(getCurrentActivity()).applyCheckBoxStyle(checkBox);

            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Checking any bouquet turns EPG on without touching the other bouquets;
                    // unchecking one turns EPG off only when no bouquet box in the map remains
                    // checked.
                    if (isChecked) {
                        if (!checkBoxEPG.isChecked()) {
                            checkBoxEPG.setOnCheckedChangeListener(null);
                            checkBoxEPG.setChecked(true);
                            bindEpgCheckBox(view);
                        }
                    } else {
                        boolean atLeastOneChecked = false;

                        for (ServiceList servcb : serviceCheckBoxes
                                .keySet())
                            if (serviceCheckBoxes.get(servcb).isChecked())
                                atLeastOneChecked = true;

                        // Detaching stops the EPG listener from checking or clearing every other
                        // bouquet in response to this programmatic change.
                        checkBoxEPG.setOnCheckedChangeListener(null);
                        checkBoxEPG.setChecked(atLeastOneChecked);
                        bindEpgCheckBox(view);
                    }
                    AppController.getInstance(getCurrentActivity()).applyCheckBoxStyle(checkBox);
                }
            });

            linearLayoutServices.addView(checkBox);

            serviceCheckBoxes.put(bouquet, checkBox);
        }
    }

    /**
     * Registered with AppController in initView and unregistered in onDestroyView, but ignores
     * every event.
     */
    @Override
    public void propertyChange(final PropertyChangeEvent e) {

    }

    @Override
    public void onDestroyView() {
        AppController.getInstance(getCurrentActivity()).removeListener(this);
        super.onDestroyView();
    }

    @Override
    public int getLayoutId() {
        return R.layout.wizard_06_dataupdate_detail;
    }
}

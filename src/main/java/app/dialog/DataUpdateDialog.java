/*
 * Lets the user pick which data kinds and which bouquets to fetch, in one of two modes chosen by
 * initialUpdate before the dialog is shown. In the initial mode the choices are read from and
 * saved to the base DATAUPDATE_CONTENT_* preferences only. Otherwise the *_LAST keys are used, and
 * OK also restarts BackgroundService with the choices passed as intent extras. The EPG box and the
 * generated bouquet boxes in serviceCheckBoxes are linked both ways: SelectAllCheckListener pushes
 * the EPG state onto every bouquet, and each bouquet's listener sets the EPG box without firing
 * it. saveSettings reads the checkbox fields, so onCreateDialog must have run first.
 */
package app.dialog;

import android.app.Dialog;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TableRow;

import androidx.appcompat.app.AlertDialog;

import app.epg.AppController;
import app.main.Preferences;
import app.model.ServiceList;
import app.task.TaskManager;

import de.zenrotec.dreamepg.BackgroundService;
import de.zenrotec.dreamepg.player.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public final class DataUpdateDialog extends BaseDialogFragment {
   public CheckBox bouquetsCheckBox;
   public CheckBox coverCheckBox;
   public CheckBox epgCheckBox;
   public CheckBox moviesCheckBox;
   public CheckBox movieLocationsCheckBox;
   public CheckBox providerCheckBox;
   /**
    * Set before showing; true selects the base preference keys, hides the bouquets box and makes
    * OK save without starting an update.
    */
   public boolean initialUpdate = false;
   /**
    * Maps each bouquet from AppController.getBouquets() to its generated checkbox; HashMap order
    * is unspecified, so loops over it visit the bouquets in no fixed order.
    */
   public final HashMap serviceCheckBoxes = new HashMap();
   public CheckBox tagsCheckBox;
   public CheckBox timerCheckBox;

   /**
    * Writes the current checkbox states to preferences. The initial mode uses the base keys plus
    * the bouquet list; the other mode writes only the eight *_LAST flags.
    */
   public final void saveSettings() {
      if (this.initialUpdate) {
         Preferences.init(this.getSafeActivity()).setBoolean("DATAUPDATE_CONTENT_TIMER", this.timerCheckBox.isChecked());
         // Stored as true whatever the box shows, because the box is hidden in this mode.
         Preferences.init(this.getSafeActivity()).setBoolean("DATAUPDATE_CONTENT_BOUQUETS", true);
         Preferences.init(this.getSafeActivity()).setBoolean("DATAUPDATE_CONTENT_MOVIES", this.moviesCheckBox.isChecked());
         Preferences.init(this.getSafeActivity()).setBoolean("DATAUPDATE_CONTENT_MOVIELOCATIONS", this.movieLocationsCheckBox.isChecked());
         Preferences.init(this.getSafeActivity()).setBoolean("DATAUPDATE_CONTENT_TAGS", this.tagsCheckBox.isChecked());
         Preferences.init(this.getSafeActivity()).setBoolean("DATAUPDATE_CONTENT_PROVIDER", this.providerCheckBox.isChecked());
         Preferences.init(this.getSafeActivity()).setBoolean("DATAUPDATE_CONTENT_COVER", this.coverCheckBox.isChecked());
         Preferences.init(this.getSafeActivity()).setBoolean("DATAUPDATE_CONTENT_EPG", this.epgCheckBox.isChecked());
         if (this.epgCheckBox.isChecked()) {
            // Joins the checked bouquet names with commas, escaping commas inside a name first;
            // for example, checked "News, Sport" and "Movies" give "News#31# Sport,Movies", or the
            // two parts in the other order.
            StringBuilder selected = new StringBuilder();
            Iterator iterator = this.serviceCheckBoxes.keySet().iterator();

            // commas inside bouquet names are escaped as #31#
            while(iterator.hasNext()) {
               ServiceList service = (ServiceList)iterator.next();
               if (((CheckBox)this.serviceCheckBoxes.get(service)).isChecked()) {
                  if (selected.length() == 0) {
                     selected = new StringBuilder(service.bouquetName.replace(",", "#31#"));
                  } else {
                     selected.append(",");
                     selected.append(service.bouquetName.replace(",", "#31#"));
                  }
               }
            }

            // If no bouquet is checked, this stores an empty string, which onCreateDialog later
            // splits into one empty name.
            Preferences.init(this.getSafeActivity()).setString("DATAUPDATE_CONTENT_EPG_DETAILS", selected.toString());
         } else {
            Preferences.init(this.getSafeActivity()).setString("DATAUPDATE_CONTENT_EPG_DETAILS", "");
         }
      } else {
         // The last-used mode saves no bouquet list, so the next dialog reuses the list stored by
         // the initial mode.
         Preferences.init(this.getSafeActivity()).setBoolean("DATAUPDATE_CONTENT_TIMER_LAST", this.timerCheckBox.isChecked());
         Preferences.init(this.getSafeActivity()).setBoolean("DATAUPDATE_CONTENT_BOUQUETS_LAST", this.bouquetsCheckBox.isChecked());
         Preferences.init(this.getSafeActivity()).setBoolean("DATAUPDATE_CONTENT_MOVIES_LAST", this.moviesCheckBox.isChecked());
         Preferences.init(this.getSafeActivity()).setBoolean("DATAUPDATE_CONTENT_MOVIELOCATIONS_LAST", this.movieLocationsCheckBox.isChecked());
         Preferences.init(this.getSafeActivity()).setBoolean("DATAUPDATE_CONTENT_TAGS_LAST", this.tagsCheckBox.isChecked());
         Preferences.init(this.getSafeActivity()).setBoolean("DATAUPDATE_CONTENT_PROVIDER_LAST", this.providerCheckBox.isChecked());
         Preferences.init(this.getSafeActivity()).setBoolean("DATAUPDATE_CONTENT_COVER_LAST", this.coverCheckBox.isChecked());
         Preferences.init(this.getSafeActivity()).setBoolean("DATAUPDATE_CONTENT_EPG_LAST", this.epgCheckBox.isChecked());
      }
   }

   /**
    * Inflates the form, loads the eight flags from the keys of the current mode, builds one
    * checkbox per bouquet, and wires the EPG and bouquet listeners before adding the buttons.
    */
   public final Dialog onCreateDialog(Bundle savedInstanceState) {
      View view = LayoutInflater.from(this.getSafeActivity()).inflate(R.layout.fragment_dialog_dataupdate, null);
      this.epgCheckBox = (CheckBox)view.findViewById(R.id.checkBoxEPG);
      this.moviesCheckBox = (CheckBox)view.findViewById(R.id.checkBoxMovies);
      this.movieLocationsCheckBox = (CheckBox)view.findViewById(R.id.checkBoxMovieLocations);
      this.tagsCheckBox = (CheckBox)view.findViewById(R.id.checkBoxTags);
      this.timerCheckBox = (CheckBox)view.findViewById(R.id.checkBoxTimer);
      this.coverCheckBox = (CheckBox)view.findViewById(R.id.checkBoxCover);
      this.providerCheckBox = (CheckBox)view.findViewById(R.id.checkBoxProvider);
      this.bouquetsCheckBox = (CheckBox)view.findViewById(R.id.checkBoxBouquets);
      TableRow bouquetsTitleRow = (TableRow)view.findViewById(R.id.tableRowTitleBqs);
      LinearLayout servicesLayout = (LinearLayout)view.findViewById(R.id.linearLayoutServices);
      ArrayList selectedNames = new ArrayList();
      // Both branches use the same defaults for missing keys: timer, movies, tags, EPG and
      // bouquets on; movie locations, provider and cover off.
      if (this.initialUpdate) {
         this.timerCheckBox.setChecked(Preferences.init(this.getSafeActivity()).getBoolean2("DATAUPDATE_CONTENT_TIMER", true));
         this.moviesCheckBox.setChecked(Preferences.init(this.getSafeActivity()).getBoolean2("DATAUPDATE_CONTENT_MOVIES", true));
         this.movieLocationsCheckBox.setChecked(Preferences.init(this.getSafeActivity()).getBoolean2("DATAUPDATE_CONTENT_MOVIELOCATIONS", false));
         this.tagsCheckBox.setChecked(Preferences.init(this.getSafeActivity()).getBoolean2("DATAUPDATE_CONTENT_TAGS", true));
         this.providerCheckBox.setChecked(Preferences.init(this.getSafeActivity()).getBoolean2("DATAUPDATE_CONTENT_PROVIDER", false));
         this.coverCheckBox.setChecked(Preferences.init(this.getSafeActivity()).getBoolean2("DATAUPDATE_CONTENT_COVER", false));
         this.epgCheckBox.setChecked(Preferences.init(this.getSafeActivity()).getBoolean2("DATAUPDATE_CONTENT_EPG", true));
         this.bouquetsCheckBox.setChecked(Preferences.init(this.getSafeActivity()).getBoolean2("DATAUPDATE_CONTENT_BOUQUETS", true));
      } else {
         this.timerCheckBox.setChecked(Preferences.init(this.getSafeActivity()).getBoolean2("DATAUPDATE_CONTENT_TIMER_LAST", true));
         this.moviesCheckBox.setChecked(Preferences.init(this.getSafeActivity()).getBoolean2("DATAUPDATE_CONTENT_MOVIES_LAST", true));
         this.movieLocationsCheckBox.setChecked(Preferences.init(this.getSafeActivity()).getBoolean2("DATAUPDATE_CONTENT_MOVIELOCATIONS_LAST", false));
         this.tagsCheckBox.setChecked(Preferences.init(this.getSafeActivity()).getBoolean2("DATAUPDATE_CONTENT_TAGS_LAST", true));
         this.providerCheckBox.setChecked(Preferences.init(this.getSafeActivity()).getBoolean2("DATAUPDATE_CONTENT_PROVIDER_LAST", false));
         this.coverCheckBox.setChecked(Preferences.init(this.getSafeActivity()).getBoolean2("DATAUPDATE_CONTENT_COVER_LAST", false));
         this.epgCheckBox.setChecked(Preferences.init(this.getSafeActivity()).getBoolean2("DATAUPDATE_CONTENT_EPG_LAST", true));
         this.bouquetsCheckBox.setChecked(Preferences.init(this.getSafeActivity()).getBoolean2("DATAUPDATE_CONTENT_BOUQUETS_LAST", true));
      }

      if (this.initialUpdate) {
         // Hidden, as saveSettings stores bouquets as on in this mode.
         this.bouquetsCheckBox.setVisibility(View.GONE);
         bouquetsTitleRow.setVisibility(View.GONE);
      }

      String details;
      ServiceList service;
      // Bouquet preselection is computed only when EPG is on; with EPG off, selectedNames stays
      // empty and every bouquet box starts unchecked.
      if (this.epgCheckBox.isChecked()) {
         // The bouquet list is read in both modes; a missing key reads as ALL, which selects every
         // bouquet by name.
         details = Preferences.init(this.getSafeActivity()).getString2("DATAUPDATE_CONTENT_EPG_DETAILS", "ALL");
         Iterator bouquetIterator;
         if (details.equals("ALL")) {
            bouquetIterator = AppController.getInstance(this.getSafeActivity()).getBouquets().iterator();

            while(bouquetIterator.hasNext()) {
               service = (ServiceList)bouquetIterator.next();
               selectedNames.add(service.bouquetName);
            }
         } else {
            // Reverses the escaping done in saveSettings: "News#31# Sport,Movies" yields "News,
            // Sport" and "Movies". An empty stored value yields one empty name, which matches only
            // a bouquet whose name is empty.
            String[] names = details.split(",");
            int length = names.length;

            for(int index = 0; index < length; ++index) {
               selectedNames.add(names[index].replace("#31#", ","));
            }
         }
      }

      // Creates one checkbox per bouquet, in getBouquets order, styled as a wizard checkbox and
      // checked when its name is in selectedNames.
      Iterator serviceIterator = AppController.getInstance(this.getSafeActivity()).getBouquets().iterator();

      while(serviceIterator.hasNext()) {
         service = (ServiceList)serviceIterator.next();
         CheckBox serviceCheckBox = new CheckBox(new ContextThemeWrapper(this.getSafeActivity(), R.style.WizardFormLabelCheckbox));
         serviceCheckBox.setText(service.bouquetName);
         serviceCheckBox.setTextColor(AppController.getInstance(this.getSafeActivity()).getTunerStatus(R.attr.color_text_title));
         // The state is set before the listener below is attached, so preselection never changes
         // the EPG box.
         serviceCheckBox.setChecked(selectedNames.contains(service.bouquetName));
         AppController.getInstance(this.getSafeActivity()).applyCheckBoxStyle(serviceCheckBox);
         // keeps the EPG checkbox in line with the bouquet selection without triggering its listener
         serviceCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
               Iterator iterator;
               if (isChecked) {
                  // Without detaching first, checking EPG would fire SelectAllCheckListener and
                  // tick every other bouquet as well.
                  if (!DataUpdateDialog.this.epgCheckBox.isChecked()) {
                     DataUpdateDialog.this.epgCheckBox.setOnCheckedChangeListener(null);
                     DataUpdateDialog.this.epgCheckBox.setChecked(true);
                     DataUpdateDialog.this.epgCheckBox.setOnCheckedChangeListener(new SelectAllCheckListener(DataUpdateDialog.this));
                  }
               } else {
                  // Unchecking one bouquet turns EPG off only when no bouquet stays checked; for
                  // example, with two checked, unchecking one leaves EPG on.
                  boolean anyChecked = false;
                  iterator = DataUpdateDialog.this.serviceCheckBoxes.keySet().iterator();

                  while(iterator.hasNext()) {
                     ServiceList otherService = (ServiceList)iterator.next();
                     if (((CheckBox)DataUpdateDialog.this.serviceCheckBoxes.get(otherService)).isChecked()) {
                        anyChecked = true;
                     }
                  }

                  DataUpdateDialog.this.epgCheckBox.setOnCheckedChangeListener(null);
                  DataUpdateDialog.this.epgCheckBox.setChecked(anyChecked);
                  // A new SelectAllCheckListener replaces the detached one, so the EPG box keeps
                  // its select-all behaviour.
                  DataUpdateDialog.this.epgCheckBox.setOnCheckedChangeListener(new SelectAllCheckListener(DataUpdateDialog.this));
               }

               AppController.getInstance(DataUpdateDialog.this.getSafeActivity()).applyCheckBoxStyle(serviceCheckBox);
            }
         });
         servicesLayout.addView(serviceCheckBox);
         this.serviceCheckBoxes.put(service, serviceCheckBox);
      }

      // Attached only after the bouquet boxes exist; the earlier setChecked calls on the EPG box
      // ran with no listener.
      this.epgCheckBox.setOnCheckedChangeListener(new SelectAllCheckListener(this));
      // OK always saves the settings first; only outside the initial mode does it also restart the
      // update service.
      return (new AlertDialog.Builder(this.getSafeActivity(), AppController.getInstance(this.getSafeActivity()).getDialogTheme2())).setTitle(R.string.update_data_title).setView(view).setCancelable(true).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
         public final void onClick(DialogInterface dialog, int which) {
            DataUpdateDialog.this.saveSettings();
            if (!DataUpdateDialog.this.initialUpdate) {
               Intent intent = new Intent(DataUpdateDialog.this.getSafeActivity(), BackgroundService.class);
               intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
               // Each data kind becomes a boolean extra; picons are never requested from this
               // dialog.
               intent.putExtra("UPDATE_EPG", DataUpdateDialog.this.epgCheckBox.isChecked());
               intent.putExtra("UPDATE_TIMER", DataUpdateDialog.this.timerCheckBox.isChecked());
               intent.putExtra("UPDATE_MOVIES", DataUpdateDialog.this.moviesCheckBox.isChecked());
               intent.putExtra("UPDATE_MOVIELOCATIONS", DataUpdateDialog.this.movieLocationsCheckBox.isChecked());
               boolean noMoviesUpdate;
               // NO_MOVIES_UPDATE is true only when both movie boxes are off; one of them on is
               // enough to make it false.
               if (!DataUpdateDialog.this.movieLocationsCheckBox.isChecked() && !DataUpdateDialog.this.moviesCheckBox.isChecked()) {
                  noMoviesUpdate = true;
               } else {
                  noMoviesUpdate = false;
               }

               intent.putExtra("NO_MOVIES_UPDATE", noMoviesUpdate);
               intent.putExtra("UPDATE_TAGS", DataUpdateDialog.this.tagsCheckBox.isChecked());
               intent.putExtra("UPDATE_PROVIDER", DataUpdateDialog.this.providerCheckBox.isChecked());
               intent.putExtra("UPDATE_PICONS", false);
               intent.putExtra("UPDATE_BOUQUETS", DataUpdateDialog.this.bouquetsCheckBox.isChecked());
               intent.putExtra("UPDATE_COVER", DataUpdateDialog.this.coverCheckBox.isChecked());
               Iterator iterator = DataUpdateDialog.this.serviceCheckBoxes.keySet().iterator();

               while(iterator.hasNext()) {
                  ServiceList selectedService = (ServiceList)iterator.next();
                  boolean checked;
                  if (((CheckBox)DataUpdateDialog.this.serviceCheckBoxes.get(selectedService)).isChecked()) {
                     checked = true;
                  } else {
                     checked = false;
                  }

                  // Each bouquet's checked state is added as a boolean extra whose key is the
                  // bouquet name.
                  intent.putExtra(selectedService.bouquetName, checked);
               }

               // Pending tasks are cancelled and the running service is stopped before the
               // restart, so the service starts again with only the new extras.
               TaskManager.getInstance(DataUpdateDialog.this.getSafeActivity()).cancelAll();
               DataUpdateDialog.this.getSafeActivity().stopService(new Intent(DataUpdateDialog.this.getSafeActivity(), BackgroundService.class));
               AppController.getInstance(DataUpdateDialog.this.getSafeActivity()).startServiceCompat(DataUpdateDialog.this.getSafeActivity(), intent);
            }

         }
      }).setNegativeButton(R.string.cancel, new CancelUpdateListener()).setNeutralButton(R.string.default_dataupdate, new DialogInterface.OnClickListener() {
         // Resets the boxes to defaults, saves them, and opens a fresh dialog of the same mode so
         // the bouquet boxes are rebuilt from the saved list.
         public final void onClick(DialogInterface dialog, int which) {
            DataUpdateDialog current = DataUpdateDialog.this;
            // The initial mode uses fixed values: timer, EPG and bouquets on, everything else off.
            // Turning EPG on from off fires SelectAllCheckListener and checks every bouquet.
            if (current.initialUpdate) {
               current.timerCheckBox.setChecked(true);
               DataUpdateDialog.this.moviesCheckBox.setChecked(false);
               DataUpdateDialog.this.movieLocationsCheckBox.setChecked(false);
               DataUpdateDialog.this.tagsCheckBox.setChecked(false);
               DataUpdateDialog.this.providerCheckBox.setChecked(false);
               DataUpdateDialog.this.coverCheckBox.setChecked(false);
               DataUpdateDialog.this.epgCheckBox.setChecked(true);
               DataUpdateDialog.this.bouquetsCheckBox.setChecked(true);
            } else {
               // Outside the initial mode the defaults are the base-key values, which saveSettings
               // then copies into the *_LAST keys.
               current.timerCheckBox.setChecked(Preferences.init(current.getSafeActivity()).getBoolean2("DATAUPDATE_CONTENT_TIMER", true));
               DataUpdateDialog target = DataUpdateDialog.this;
               target.moviesCheckBox.setChecked(Preferences.init(target.getSafeActivity()).getBoolean2("DATAUPDATE_CONTENT_MOVIES", true));
               target = DataUpdateDialog.this;
               target.movieLocationsCheckBox.setChecked(Preferences.init(target.getSafeActivity()).getBoolean2("DATAUPDATE_CONTENT_MOVIELOCATIONS", false));
               target = DataUpdateDialog.this;
               target.tagsCheckBox.setChecked(Preferences.init(target.getSafeActivity()).getBoolean2("DATAUPDATE_CONTENT_TAGS", true));
               target = DataUpdateDialog.this;
               target.providerCheckBox.setChecked(Preferences.init(target.getSafeActivity()).getBoolean2("DATAUPDATE_CONTENT_PROVIDER", false));
               target = DataUpdateDialog.this;
               target.coverCheckBox.setChecked(Preferences.init(target.getSafeActivity()).getBoolean2("DATAUPDATE_CONTENT_COVER", false));
               target = DataUpdateDialog.this;
               target.epgCheckBox.setChecked(Preferences.init(target.getSafeActivity()).getBoolean2("DATAUPDATE_CONTENT_EPG", true));
               target = DataUpdateDialog.this;
               target.bouquetsCheckBox.setChecked(Preferences.init(target.getSafeActivity()).getBoolean2("DATAUPDATE_CONTENT_BOUQUETS", true));
            }

            // Saving comes before the new dialog reads preferences; otherwise the new dialog would
            // show the old choices.
            DataUpdateDialog.this.saveSettings();
            FragmentManager fragmentManager = DataUpdateDialog.this.getFragmentManager();
            DataUpdateDialog newDialog = new DataUpdateDialog();
            // The new fragment gets this one's activity and mode, while this dialog closes itself
            // after the button click.
            newDialog.activity = DataUpdateDialog.this.getActivity();
            newDialog.initialUpdate = DataUpdateDialog.this.initialUpdate;
            newDialog.show(fragmentManager, "fragment_dataupdate_dialog");
         }
      }).create();
   }
}

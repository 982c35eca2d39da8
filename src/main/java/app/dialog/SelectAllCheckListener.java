/*
 * Pushes the EPG checkbox state onto every bouquet checkbox of a DataUpdateDialog, so checking EPG
 * selects all bouquets and unchecking it clears them.
 */
package app.dialog;

import android.widget.CheckBox;
import android.widget.CompoundButton;

import app.model.ServiceList;

import java.util.Iterator;

public final class SelectAllCheckListener implements CompoundButton.OnCheckedChangeListener {
   public final DataUpdateDialog dialog;

   public SelectAllCheckListener(DataUpdateDialog dialog) {
      this.dialog = dialog;
   }

   public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
      DataUpdateDialog updateDialog;
      Iterator iterator;
      // Each setChecked that changes a box fires that bouquet's own listener, which resyncs the
      // EPG box without firing it and installs a fresh instance of this listener; boxes already in
      // the target state fire nothing.
      if (isChecked) {
         iterator = this.dialog.serviceCheckBoxes.keySet().iterator();

         while(iterator.hasNext()) {
            ServiceList service = (ServiceList)iterator.next();
            updateDialog = this.dialog;
            ((CheckBox)updateDialog.serviceCheckBoxes.get(service)).setChecked(true);
         }
      } else {
         iterator = this.dialog.serviceCheckBoxes.keySet().iterator();

         while(iterator.hasNext()) {
            ServiceList service = (ServiceList)iterator.next();
            updateDialog = this.dialog;
            ((CheckBox)updateDialog.serviceCheckBoxes.get(service)).setChecked(false);
         }
      }

   }
}

/*
 * Click handler shared by several fragments; the action code decides what a click does and which
 * fragment type the stored fragment must be. Code 0 opens the system create-document picker for a
 * debug log from a DebugDialog. Code 1 opens a service selection dialog for an EpgFragment. Any
 * other code only passes a timeline calendar event to AppController.saveLocations.
 */
package app.dialog;

import android.app.Fragment;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.view.View;

import app.datepicker.DreamFragment;
import app.epg2.EpgFragment;
import app.epg.AppController;

public final class FragmentClickListener implements View.OnClickListener {
   public final int action;
   public final Fragment fragment;

   public FragmentClickListener(Fragment fragment, int action) {
      this.action = action;
      this.fragment = fragment;
   }

   public final void onClick(View view) {
      switch(this.action) {
      case 0:
         // Casts the stored fragment; a fragment of another type makes this throw
         // ClassCastException.
         DebugDialog debugDialog = (DebugDialog)this.fragment;
         AppController.getInstance(debugDialog.getActivity());
         String fileName;
         if (AppController.alarmsDisabled) {
            fileName = "dreamPlayerBackup.log";
         } else {
            fileName = "dreamEPGBackup.log";
         }

         Intent intent = new Intent("android.intent.action.CREATE_DOCUMENT");
         intent.addCategory("android.intent.category.OPENABLE");
         intent.setType("application/text");
         intent.putExtra("android.intent.extra.TITLE", fileName);
         // On API 26 and later the picker opens in the Downloads folder of primary external
         // storage.
         if (Build.VERSION.SDK_INT >= 26) {
            intent.putExtra("android.provider.extra.INITIAL_URI", DocumentsContract.buildDocumentUri("com.android.externalstorage.documents", "primary:" + Environment.DIRECTORY_DOWNLOADS));
         }

         // The chosen location comes back to the activity's onActivityResult with request code
         // 100.
         debugDialog.getSafeActivity().startActivityForResult(intent, 100);
         break;
      case 1:
         EpgFragment epgFragment = (EpgFragment)this.fragment;
         ServiceDialogFragment selectDialog = new ServiceDialogFragment();
         // The EPG fragment keeps a reference to the dialog and is set as its listener.
         epgFragment.serviceSelectDialog = selectDialog;
         selectDialog.listener = epgFragment;
         selectDialog.eventName = "EPG_SINGLE_SERVICE_SELECTED";
         try {
            selectDialog.show(DreamFragment.mainActivity.getSupportFragmentManager(), epgFragment.serviceSelectDialog.getTag());
         } catch (Exception e) {
         }
         break;
      default:
         AppController.getInstance(DreamFragment.mainActivity).saveLocations(null, "TIMELINE_CAL_CLICKED");
      }

   }
}

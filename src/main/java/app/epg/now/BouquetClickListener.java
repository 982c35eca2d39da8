/*
 * Opens a new bouquet picker dialog on click and links it back to the fragment that created this
 * listener. The mode decides how the owner is cast: 0 means EpgNowFragment and any other value
 * means BouquetPagerFragment, so an owner of the wrong type fails the cast. The dialog is tagged
 * with the event name that EpgNowFragment.propertyChange handles.
 */
package app.epg.now;

import android.view.View;

import app.datepicker.DreamFragment;
import app.dialog.BouquetDialog;
import app.livetv.BouquetPagerFragment;

public final class BouquetClickListener implements View.OnClickListener {
   public final int mode;
   public final DreamFragment owner;

   public BouquetClickListener(int mode, DreamFragment owner) {
      this.mode = mode;
      this.owner = owner;
   }

   public final void onClick(View view) {
      switch(this.mode) {
      case 0:
         EpgNowFragment fragment = (EpgNowFragment)this.owner;
         fragment.bouquetSheet = new BouquetDialog();
         fragment.bouquetSheet.listener = fragment;
         fragment.bouquetSheet.eventName = "EPG_NOW_BOUQUET_SELECTED";

         try {
            fragment.bouquetSheet.show(DreamFragment.mainActivity.getSupportFragmentManager(), fragment.bouquetSheet.getTag());
         } catch (Exception ignored) {
         }
         break;
      default:
         // Both branches set the same event name, so a BouquetPagerFragment owner is also sent
         // EPG_NOW_BOUQUET_SELECTED. If show throws, the exception is dropped and no dialog
         // appears.
         BouquetPagerFragment pagerFragment = (BouquetPagerFragment)this.owner;
         int selectedPage = BouquetPagerFragment.selectedPage;
         pagerFragment.bouquetBottomSheet = new BouquetDialog();
         pagerFragment.bouquetBottomSheet.listener = pagerFragment;
         pagerFragment.bouquetBottomSheet.eventName = "EPG_NOW_BOUQUET_SELECTED";

         try {
            pagerFragment.bouquetBottomSheet.show(DreamFragment.mainActivity.getSupportFragmentManager(), pagerFragment.bouquetBottomSheet.getTag());
         } catch (Exception ignored) {
         }
      }

   }
}

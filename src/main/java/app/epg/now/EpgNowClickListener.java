/*
 * Handles clicks that either open a service picker or collapse the timer bottom sheet, depending
 * on the mode set at construction. Modes 0 and 1 build a new ServiceDialogFragment and store it on
 * the owning EpgNowFragment or BouquetPagerFragment. They set the owner as its listener and tag it
 * with the event name that EpgNowFragment.propertyChange handles. Any other mode casts the owner
 * to NavigationRequest instead.
 */
package app.epg.now;

import android.view.View;
import android.widget.LinearLayout;

import de.zenrotec.dreamepg.player.R;

import vpbs.ViewPagerBottomSheetBehavior;

import app.datepicker.DreamFragment;
import app.dialog.ServiceDialogFragment;
import app.livetv.BouquetPagerFragment;
import app.timers.BottomSheetTask;
import app.timers.NavigationRequest;

public final class EpgNowClickListener implements View.OnClickListener {
   public final int mode;
   public final DreamFragment owner;

   public EpgNowClickListener(int mode, DreamFragment owner) {
      this.mode = mode;
      this.owner = owner;
   }

   public final void onClick(View view) {
      switch(this.mode) {
      case 0:
         EpgNowFragment fragment = (EpgNowFragment)this.owner;
         // The dialog is kept on the fragment so that propertyChange can later dismiss this exact
         // instance when the selection event arrives.
         fragment.serviceSheet = new ServiceDialogFragment();
         fragment.serviceSheet.listener = fragment;
         fragment.serviceSheet.eventName = "EPG_NOW_SERVICE_SELECTED";

         try {
            fragment.serviceSheet.show(DreamFragment.mainActivity.getSupportFragmentManager(), fragment.serviceSheet.getTag());
         } catch (Exception ignored) {
         }
         break;
      case 1:
         BouquetPagerFragment pagerFragment = (BouquetPagerFragment)this.owner;
         int selectedPage = BouquetPagerFragment.selectedPage;
         pagerFragment.serviceBottomSheet = new ServiceDialogFragment();
         pagerFragment.serviceBottomSheet.listener = pagerFragment;
         pagerFragment.serviceBottomSheet.eventName = "EPG_NOW_SERVICE_SELECTED";

         try {
            pagerFragment.serviceBottomSheet.show(DreamFragment.mainActivity.getSupportFragmentManager(), pagerFragment.serviceBottomSheet.getTag());
         } catch (Exception ignored) {
         }
         break;
      default:
         NavigationRequest navigation = (NavigationRequest)this.owner;
         // Looks up the behaviour of the timer sheet from the owner's root view and posts a
         // BottomSheetTask with argument 0 to the UI thread.
         ViewPagerBottomSheetBehavior behavior = ViewPagerBottomSheetBehavior.from((LinearLayout)navigation.rootView.findViewById(R.id.bottom_sheet_timer));
         DreamFragment.mainActivity.runOnUiThread(new BottomSheetTask(behavior, 0));
      }

   }
}

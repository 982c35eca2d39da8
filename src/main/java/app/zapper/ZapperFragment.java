/*
 * Zapper screen that shows a grid of channel picons with an optional preview pane above it, and
 * hands off to a ZapChannelFragment list when a standby-hiding or bouquet-only view is requested.
 * Static flags shared with ZapChannelFragment steer setupPiconGrid: hideStandby or showBouquetOnly
 * trigger the hand-off, otherwise a PiconAdapter is built for the current bouquet. onCreateView
 * registers the fragment as a listener and onDestroyView removes it, and propertyChange posts each
 * handled event to the UI thread. onPause saves the grid's first visible row, and onResume
 * restores it once per grid setup and then refreshes.
 */
package app.zapper;

import app.datepicker.DreamFragment;
import app.adapters.PiconAdapter;
import app.bouquet.ProviderAllFragment;
import app.epg.AppController;
import app.main.MainActivity;
import app.main.Preferences;
import app.model.EpgEvent;
import app.model.ServiceList;
import app.task.RefreshTask;
import app.task.TaskManager;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.activity.f_2;
import androidx.appcompat.widget.t_2;
import androidx.core.view.n_2;

import com.nirhart.parallaxscroll.views.ParallaxScrollView;

import d1.i_2;

import de.zenrotec.dreamepg.player.R;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class ZapperFragment extends DreamFragment implements PropertyChangeListener {
   public static boolean hideStandby;
   public static int previewHeight;
   public static boolean showBouquetOnly;
   /** The picon grid shows the active bouquet; cleared when another bouquet is chosen. */
   public static boolean initialized;
   /** The grid is back at the row it showed last; cleared with initialized. */
   public static boolean positionRestored;
   public PiconAdapter piconAdapter;
   public View rootView;

   public final void hideLoadingIndicator() {
      TableRow row = (TableRow)this.rootView.findViewById(R.id.tableRowNowPlaying);
      ProgressBar progressBar = (ProgressBar)this.rootView.findViewById(R.id.progressBarLoadingTV);
      progressBar.setVisibility(View.GONE);
   }

   public final void layoutPreviewPane() {
      GridView gridView = (GridView)this.rootView.findViewById(R.id.gridViewPicons);
      ScrollView scrollView = (ScrollView)this.rootView.findViewById(androidx.transition.R.id.scrollView);
      TextView eventNameLabel = (TextView)this.rootView.findViewById(R.id.eventNameLabel);
      // The screen height is used as the total height shared by the preview and the
      // grid.
      int totalHeight = AppController.getInstance(mainActivity).getScreenHeight();
      int currentHeight = previewHeight;
      // Example: a screen height of 1920 caps the preview at 960, so a stored previewHeight of
      // 1200 is cut to 960 and stays at that value for later calls, since the field is static.
      int maxHeight = totalHeight / 2;
      // the preview takes at most half of the available height
      if(currentHeight > maxHeight) {
         previewHeight = maxHeight;
      }

      // The preview is shown only when a height is set, the check_showpreview_zap preference
      // (default true) is on, and the event label does not show the receiver standby text.
      if(previewHeight > 0 && Preferences.init(mainActivity).getBoolean2("check_showpreview_zap", true) && !eventNameLabel.getText().toString().equals(mainActivity.getString(R.string.receiver_instandby))) {
         scrollView.getLayoutParams().height = previewHeight;
         scrollView.setVisibility(View.VISIBLE);
         scrollView.scrollTo(0, 1500);
         // With the preview shown, the grid gets the rest of the screen less a 20 dp margin, for
         // example 1920 minus 960 minus 20 dp converted to pixels.
         gridView.getLayoutParams().height = totalHeight - previewHeight - AppController.dpToPx(20);
      } else {
         scrollView.setVisibility(View.GONE);
         scrollView.getViewTreeObserver();
         gridView.getLayoutParams().height = totalHeight - AppController.getInstance(mainActivity).getActionBarHeight() - AppController.dpToPx(20);
      }
   }

   public final void setupPiconGrid() {
      GridView gridView = (GridView)this.rootView.findViewById(R.id.gridViewPicons);
      // hideStandby wins over showBouquetOnly; both lead to showZapFragment with a null list,
      // which swaps this screen out, and the grid is filled only when both flags are false.
      if(hideStandby) {
         this.showZapFragment((ServiceList)null, false);
      } else if(showBouquetOnly) {
         this.showZapFragment((ServiceList)null, true);
      } else {
         this.piconAdapter = new PiconAdapter(mainActivity, this.getBouquet(), false, gridView);
      }
   }

   public final void showZapFragment(ServiceList serviceList, boolean multiSelect) {
      if(serviceList != null) {
         // Both flags must be cleared first, or setupPiconGrid would hand off to the list screen
         // again instead of building the grid; a list matching no known bouquet changes nothing
         // else.
         hideStandby = false;
         showBouquetOnly = false;
         Iterator<ServiceList> iterator = AppController.getInstance(mainActivity).getBouquets().iterator();

         while(iterator.hasNext()) {
            if(iterator.next().equals(serviceList)) {
               PiconAdapter.selectedRef = null;
               this.setupPiconGrid();
               return;
            }
         }
      } else {
         // A null list does what ZapChannelFragment.onNoContent does: it sets the flags from
         // multiSelect, then a fresh ZapChannelFragment replaces this one under ZAP_ALL and goes
         // on the back stack.
         hideStandby = !multiSelect;
         showBouquetOnly = multiSelect;
         FragmentTransaction transaction = mainActivity.getFragmentManager().beginTransaction();
         ZapChannelFragment existingFragment = (ZapChannelFragment)mainActivity.getFragmentManager().findFragmentByTag("ZAP_ALL");
         ProviderAllFragment zapFragment = new ZapChannelFragment();
         zapFragment.multiSelect = multiSelect;
         DreamFragment.addToHistory(MainActivity.currentFragment, this);
         MainActivity.currentFragment = zapFragment;
         StringBuilder message = new StringBuilder();
         message.append("Fragment replace with: ");
         message.append(zapFragment.toString());
         AppController.log(message.toString(), false, false, false);
         transaction.replace(R.id.fragmentContainer, zapFragment, "ZAP_ALL");
         transaction.addToBackStack((String)null);
         transaction.commit();
         mainActivity.invalidateOptionsMenu();
      }

   }

   @Override
   public View getContentView() {
      return this.rootView;
   }

   @Override
   public EpgEvent getCurrentEvent() {
      return null;
   }

   @Override
   public List<EpgEvent> getEvents() {
      return new ArrayList<>();
   }

   @Override
   public String getTitle() {
      return mainActivity.getString(R.string.actionbar_zap);
   }

   @Override
   public void onActivityCreated(Bundle bundle) {
      super.onActivityCreated(bundle);
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
      // Registration here pairs with removal in onDestroyView, so events reach this fragment only
      // while its view exists.
      AppController.getInstance(mainActivity).addListener(this);
      this.rootView = inflater.inflate(R.layout.fragment_control_zapper, container, false);
      ParallaxScrollView scrollView = (ParallaxScrollView)this.rootView.findViewById(androidx.transition.R.id.scrollView);
      // The grid is built before initialized is set, so the onResume that follows does not build
      // it a second time.
      this.setupPiconGrid();
      initialized = true;
      this.hideLoadingIndicator();
      this.setupScrolling(this.rootView, null, null, null);
      return this.rootView;
   }

   @Override
   public void onDestroyView() {
      AppController.getInstance(mainActivity).removeListener(this);
      super.onDestroyView();
   }

   @Override
   public void onFinishAction() {
   }

   @Override
   public void onResume() {
      super.onResume();
      // initialized being false means the grid no longer shows the active bouquet, so it is
      // rebuilt and positionRestored is cleared to restore the saved row again.
      if (!initialized) {
         initialized = true;
         positionRestored = false;
         this.setupPiconGrid();
      }
      GridView gridView = (GridView)this.rootView.findViewById(R.id.gridViewPicons);
      if (!positionRestored) {
         // The saved row is looked up by the grid's view id and the ZapperPicons key that onPause
         // writes; a negative position leaves the grid where it is.
         int position = DreamFragment.getPosition(gridView.getId(), "ZapperPicons");
         if (position >= 0) {
            gridView.setSelection(position);
         }
         // The flag is set even when nothing was restored, so later resumes skip setSelection and
         // keep the current scroll position.
         positionRestored = true;
      }
      this.refresh();
   }

   @Override
   public void onPause() {
      GridView gridView = (GridView)this.rootView.findViewById(R.id.gridViewPicons);
      // The first visible row is stored under the same id and key that onResume reads back.
      DreamFragment.putPosition(gridView.getId(), gridView.getFirstVisiblePosition(), "ZapperPicons");
      super.onPause();
   }

   @Override
   public void propertyChange(PropertyChangeEvent event) {
      // Each handled event is posted to the UI thread as a Runnable holding this fragment; all
      // except PROFILE_CHANGED_RECEIVERSWITCH require this to be the current fragment, that one
      // uses getActivity() rather than mainActivity, and events matching no branch are ignored.
      if("ACTIVE_EVENT_INFORMATION".equals(event.getPropertyName()) && this.isCurrentFragment()) {
         mainActivity.runOnUiThread(new i_2(this, event, 3));
      } else if("PROFILE_CHANGED_RECEIVERSWITCH".equals(event.getPropertyName())) {
         this.getActivity().runOnUiThread(new androidx.core.widget.a_2(this, 6));
      } else if("ACTIVE_SERVICE_INFORMATION".equals(event.getPropertyName()) && this.isCurrentFragment()) {
         mainActivity.runOnUiThread(new androidx.constraintlayout.motion.widget.a_2(this, event, 8));
      } else if("CONTROL_BOUQUET_SELECTED".equals(event.getPropertyName()) && this.isCurrentFragment()) {
         mainActivity.runOnUiThread(new androidx.activity.d_2(this, 7));
      } else if("ACTIVE_SCREENSHOT".equals(event.getPropertyName()) && this.isCurrentFragment()) {
         mainActivity.runOnUiThread(new f1.d_2(this, event, 5));
      } else if("VIEWSETTINGS_CHANGED".equals(event.getPropertyName()) && this.isCurrentFragment()) {
         mainActivity.runOnUiThread(new f_2(this, 5));
      } else if("POWER_TASK_FINISHED".equals(event.getPropertyName()) && this.isCurrentFragment()) {
         mainActivity.runOnUiThread(new n_2(this, 4));
      } else if("PICON_ADAPTER_LOADED".equals(event.getPropertyName()) && this.isCurrentFragment()) {
         mainActivity.runOnUiThread(new t_2(this, 6));
      } else if("BOUQUET_DATA_CHANGED".equals(event.getPropertyName()) && this.isCurrentFragment() && mainActivity != null) {
         mainActivity.runOnUiThread(new androidx.activity.a_2(this, 6));
      }

   }

   @Override
   public void refresh() {
      // A RefreshTask is queued only when the preview preference is on (default true), while the
      // REFRESH_FINISHED location is saved under this class name either way.
      if(Preferences.init(mainActivity).getBoolean2("check_showpreview_zap", true)) {
         TaskManager.getInstance(mainActivity).addTask(new RefreshTask(4));
      }

      AppController.getInstance(mainActivity).saveLocations(this.getClass().toString(), "REFRESH_FINISHED");
   }
}

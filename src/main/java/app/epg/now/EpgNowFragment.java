/*
 * Hosts the "now" overview: a ViewPager of EPG pages backed by an OverviewCache adapter, with
 * header texts that open the bouquet, service and time pickers. onCreateView registers the
 * fragment with AppController, wires up the pickers and restores the page from the static
 * OverviewCache.currentPosition. onDestroyView unregisters the fragment and releases the adapter's
 * pages. Picker results and app-wide changes come back through propertyChange, keyed by event
 * name. Static pending flags let other code request a follow-up view, which onViewCreated opens
 * once and then clears.
 */
package app.epg.now;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.model.ServiceList;
import app.model.EpgEvent;
import app.model.ServiceItem;

import de.zenrotec.dreamepg.player.R;
import de.zenrotec.dreamepg.ui.StatefulLayoutManager;

import app.datepicker.DreamFragment;
import app.dialog.BouquetDialog;
import app.dialog.DialogClickListener;
import app.dialog.ServiceDialogFragment;
import app.dialog.TimeDialog;

import app.epg.AppController;
import app.epg.list.BaseEPGPagerAdapter;
import app.epg.list.PageState;
import app.main.MainActivity;
import app.timers.NavigationRequest;
import app.autotimer.AutoTimerEditFragment;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

public final class EpgNowFragment extends DreamFragment implements PropertyChangeListener {
   /**
    * This is the event whose detail view onViewCreated opens when pendingServiceSetup is set. It
    * is static, so every instance shares it.
    */
   public static EpgEvent pendingEvent = null;
   /**
    * One-shot flags that onViewCreated reads and clears. If both are set, the bouquet flag is
    * handled first.
    */
   public static boolean pendingBouquetSetup = false;
   public static boolean pendingServiceSetup = false;
   /**
    * First visible row saved on the last page switch. A value of -1 means no row has been saved
    * yet, and onPageSelected skips the swipe refresh update until the value is 0 or more.
    */
   public static int savedItemPosition = -1;
   public BouquetDialog bouquetSheet;
   public ServiceDialogFragment serviceSheet;
   public TimeDialog timeSheet;
   public View rootView;
   public TextView bouquetTextView;
   public TextView timeTextView;
   public ViewPager viewPager;
   /**
    * Stays null until onCreateView runs, so the methods that check it for null do nothing before
    * then.
    */
   public OverviewCache pageAdapter = null;

   /**
    * Rebuilds the overview list and redraws the indicator only when the page is ready. The adapter
    * is reloaded whenever it exists, whether or not the page is ready.
    */
   public final void refresh() {
      if (isPageReady()) {
         AppController.getInstance(mainActivity).buildOverviewList(false);
         pageIndicator.invalidate();
      }

      if (this.pageAdapter != null) {
         this.pageAdapter.reload(true);
      }

   }

   public final void onFinishAction() {
      if (this.pageAdapter != null) {
         BaseEPGPagerAdapter pgeraAdapter = this.pageAdapter;
         pgeraAdapter.clearCurrentPage();
      }

   }

   public final String getTitle() {
      return mainActivity.getString(R.string.overview);
   }

   public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      // Paired with removeListener in onDestroyView. Without this registration, propertyChange
      // receives no picker, theme or data events.
      AppController.getInstance(mainActivity).addListener(this);
      // The root view is inflated once and then reused when the view is created again. The lookups
      // and wiring below still run every time.
      if (this.rootView == null) {
         this.rootView = inflater.inflate(R.layout.fragment_epg_now, container, false);
      }

      this.setPageIndicator(this.rootView.findViewById(R.id.titles_epg_now));
      this.viewPager = this.rootView.findViewById(R.id.viewpager_epg_now);
      this.bouquetTextView = this.rootView.findViewById(R.id.textview_bouquet);
      this.bouquetTextView.setText(this.getBouquet() != null ? this.getBouquet().bouquetName : "");
      this.bouquetTextView.setOnClickListener(new BouquetClickListener(0, this));
      TextView servicesTextView = this.rootView.findViewById(R.id.textview_services);
      servicesTextView.setOnClickListener(new EpgNowClickListener(0, this));
      this.timeTextView = this.rootView.findViewById(R.id.textview_time);
      this.timeTextView.setOnClickListener(new DialogClickListener(this, 1));
      AppController.log("createEPGNowPagerAdapter", false, false, false);
      this.pageAdapter = new OverviewCache(mainActivity, this);
      // The adapter and the pager both start at the static position, so the selected page survives
      // when this fragment is recreated.
      this.pageAdapter.setCurrentItem(OverviewCache.currentPosition, false);
      this.viewPager.setAdapter(this.pageAdapter);
      ViewPager pager = this.viewPager;
      pager.setCurrentItem(OverviewCache.currentPosition);
      this.timeTextView.setText(R.string.time);
      pageIndicator.setViewPager(this.viewPager);
      // Hides the sort menu item while this view is built. The null checks cover the cases where
      // the activity or its menu does not exist yet.
      if (mainActivity != null) {
         Menu menu;
         if ((menu = mainActivity.optionsMenu) != null) {
            MenuItem sortItem = menu.findItem(R.id.menu_sort);
            if (sortItem != null) {
               sortItem.setVisible(false);
            }
         }
      }

      pageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
         public final void onPageScrollStateChanged(int state) {
         }

         public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
         }

         public final void onPageSelected(int position) {
            BaseEPGPagerAdapter pagerAdapter = EpgNowFragment.this.pageAdapter;
            int currentItem = OverviewCache.currentPosition;
            // Page views are found by an id equal to their page index. currentPosition is read
            // here, before the adapter's setCurrentItem call below, so it still names the page
            // being left.
            View result = pagerAdapter.pager != null ? pagerAdapter.pager.findViewById(currentItem) : null;

            // Carry the first visible row of the previous page over to the newly selected page
            if (result != null && position > 0 && OverviewCache.currentPosition > 0) {
               try {
                  if (((RecyclerView)result).getLayoutManager() != null) {
                     // Example: leaving page 2 with row 14 at the top scrolls page 3 to row 14 and
                     // records 14 as its pending position with offset 0. Moves into or out of page
                     // 0 skip this block.
                     int itemPosition = ((StatefulLayoutManager)((RecyclerView)result).getLayoutManager()).findFirstVisibleItemPosition();
                     if (itemPosition >= 0) {
                        EpgNowFragment.savedItemPosition = itemPosition;
                        View pageView = EpgNowFragment.this.pageAdapter.pager != null ? EpgNowFragment.this.pageAdapter.pager.findViewById(position) : null;
                        if (((RecyclerView)pageView).getLayoutManager() != null) {
                           View pagerView = EpgNowFragment.this.pageAdapter.pager != null ? EpgNowFragment.this.pageAdapter.pager.findViewById(position) : null;
                           ((RecyclerView)pagerView).getLayoutManager().scrollToPosition(itemPosition);
                           View targetView = EpgNowFragment.this.pageAdapter.pager != null ? EpgNowFragment.this.pageAdapter.pager.findViewById(position) : null;
                           StatefulLayoutManager layoutManager = (StatefulLayoutManager)((RecyclerView)targetView).getLayoutManager();
                           layoutManager.pendingPosition = itemPosition;
                           layoutManager.pendingOffset = 0;
                        }
                     }
                  }
               } catch (Exception exception) {
                  // Any failure here, such as a target page view that is not created yet, is
                  // logged and the page change still goes ahead.
                  AppController.logException("Exception in onPageSelected", exception);
               }
            }

            // The adapter's index is updated only after the old page's row has been read above.
            EpgNowFragment.this.pageAdapter.setCurrentItem(position, true);
            int savedPosition = EpgNowFragment.savedItemPosition;
            // The swipe refresh state is updated for the new page only past page 0 and only once a
            // row has been saved.
            if (position > 0 && savedPosition >= 0 && EpgNowFragment.this.pageAdapter.findCurrentView() != null) {
               EpgNowFragment.this.updateSwipeRefreshForPage(EpgNowFragment.this.pageAdapter.findCurrentView());
            }
         }
      });
      return this.rootView;
   }

   public final void onDestroyView() {
      // Unregistering first means no property events reach the fragment while its pages are being
      // released.
      AppController.getInstance(mainActivity).removeListener(this);
      if (this.pageAdapter != null) {
         BaseEPGPagerAdapter pgeraAdapter = this.pageAdapter;
         pgeraAdapter.releaseAll();
      }

      super.onDestroyView();
   }

   public final void onResume() {
      super.onResume();
      if (this.rootView != null) {
         TextView loadingView;
         if ((loadingView = this.rootView.findViewById(R.id.textViewEPGNowLoading)) != null) {
            loadingView.setText(this.getAppResources().getString(R.string.loading_data));
         }
      }

      if (this.viewPager != null && this.pageAdapter != null) {
         int currentItem = this.viewPager.getCurrentItem();
         // Realigns the static position with the pager when the two disagree. For example, if the
         // pager shows item 3 while currentPosition is still 1, the mismatch is logged and both
         // the adapter index and the static position become 3.
         if (currentItem != OverviewCache.currentPosition) {
            StringBuilder builder = new StringBuilder("!!! ViewPager item differs from pageAdapter ").append(this.viewPager.getCurrentItem()).append(" != ");
            AppController.log(builder.append(OverviewCache.currentPosition).toString(), false, false, false);
            currentItem = this.viewPager.getCurrentItem();
            this.pageAdapter.currentIndex = currentItem;
            OverviewCache.currentPosition = currentItem;
         }
      }

      PageState pageState;
      boolean enabled;
      // With no page host the fragment counts as enabled and does a full refresh. A disabled host
      // only re-renders its pages through updatePages.
      if ((pageState = this.pageHost) != null) {
         enabled = pageState.isEnabled();
      } else {
         enabled = true;
      }

      if (enabled) {
         this.refresh();
      } else if (this.pageAdapter != null) {
         this.pageAdapter.updatePages(true);
      }

   }

   public final void onStart() {
      super.onStart();
      if (pageIndicator != null) {
         // The indicator's restoring flag is cleared both here and after view state is restored.
         pageIndicator.restoring = false;
      }

   }

   public final void onViewCreated(View view, Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);
      // Only the first matching request, in this order, is handled on each view creation. The
      // other flags stay set for a later view creation.
      if (pendingBouquetSetup) {
         pendingBouquetSetup = false;
         showSingleEpgView(mainActivity, this.getBouquet(), this.getService(), (View)null, (String)null);
      } else if (pendingServiceSetup) {
         pendingServiceSetup = false;
         // A pending service request that has no event is cleared but opens nothing.
         if (pendingEvent != null) {
            showDetailEpgView(mainActivity, pendingEvent, null, null, false, false);
         }
      } else if (NavigationRequest.pending) {
         NavigationRequest.pending = false;
         showTimerEditor(mainActivity, NavigationRequest.createMode, NavigationRequest.event);
      } else if (AutoTimerEditFragment.pending) {
         AutoTimerEditFragment.pending = false;
         showAutoTimerEditor(mainActivity, AutoTimerEditFragment.autoTimer, AutoTimerEditFragment.newEntry, false);
      }

   }

   public final void onViewStateRestored(Bundle savedInstanceState) {
      super.onViewStateRestored(savedInstanceState);
      if (pageIndicator != null) {
         pageIndicator.restoring = false;
      }

   }

   /**
    * Dispatches on the event name; any name not listed here is ignored.
    */
   public final void propertyChange(PropertyChangeEvent event) {
      if ("EPG_NOW_BOUQUET_SELECTED".equals(event.getPropertyName())) {
         if (this.bouquetSheet != null) {
            this.bouquetSheet.dismiss();
         }

         // bouquetTextView and pageAdapter are used without null checks here, so this branch
         // expects onCreateView to have run.
         this.bouquetTextView.setText(this.getBouquet() != null ? this.getBouquet().bouquetName : "");
         this.pageAdapter.reloadData(true, true);
      } else if ("EPG_SINGLE_BOUQUET_SELECTED".equals(event.getPropertyName())) {
         // A bouquet chosen in another EPG or control view only clears this fragment's cached
         // selection.
         this.clearCachedSelection();
      } else if ("EPG_TIMELINE_BOUQUET_SELECTED".equals(event.getPropertyName())) {
         this.clearCachedSelection();
      } else if ("EPG_MAGAZINE_BOUQUET_SELECTED".equals(event.getPropertyName())) {
         this.clearCachedSelection();
      } else if ("EPG_STREAMZAP_BOUQUET_SELECTED".equals(event.getPropertyName())) {
         this.clearCachedSelection();
      } else if ("CONTROL_BOUQUET_SELECTED".equals(event.getPropertyName())) {
         this.clearCachedSelection();
      } else if ("PROFILE_CHANGED_RECEIVERSWITCH".equals(event.getPropertyName())) {
         // Profile and theme changes are handled through runOnUiThread, which runs the task at
         // once if the caller is already on the UI thread.
         this.getActivity().runOnUiThread(new androidx.core.widget.b_2(this, 4));
      } else if ("THEME_CHANGED".equals(event.getPropertyName())) {
         this.getActivity().runOnUiThread(new androidx.activity.d_2(this, 6));
      } else if ("EPG_NOW_SERVICE_SELECTED".equals(event.getPropertyName())) {
         if (this.serviceSheet != null) {
            this.serviceSheet.dismiss();
         }

         // A null new value only dismisses the sheet. Otherwise the chosen service becomes active
         // and its single-service EPG opens, anchored to the current page view and the name
         // selected on that page.
         if (event.getNewValue() != null) {
            this.setActiveService((ServiceItem)event.getNewValue());
            MainActivity activity = mainActivity;
            ServiceList bouquet = this.getBouquet();
            ServiceItem service = this.getService();
            ViewPager pager = this.viewPager;
            View pageView = pager.findViewById(pager.getCurrentItem());
            showSingleEpgView(activity, bouquet, service, pageView, this.pageAdapter.getCurrentPageFragment().getSelectedName());
         }
      } else if ("EPG_NOW_TIME_SELECTED".equals(event.getPropertyName())) {
         if (this.timeSheet != null) {
            this.timeSheet.dismiss();
         }

         // The time event carries a target page. A negative index, or the page already shown,
         // changes nothing; otherwise the pager and the adapter both move there, for example from
         // page 1 to index 4.
         int pageIndex = ((EpgEvent)event.getNewValue()).pagePosition;
         if (pageIndex >= 0 && this.pageAdapter != null && this.viewPager.getCurrentItem() != pageIndex) {
            this.viewPager.setCurrentItem(pageIndex);
            this.pageAdapter.setCurrentItem(pageIndex, false);
         }
      } else if ("SPINNER_BQ_AVAILABLE".equals(event.getPropertyName())) {
         this.bouquetTextView.setText(this.getBouquet() != null ? this.getBouquet().bouquetName : "");
      } else if ("TIME_DATALIST_CHANGED".equals(event.getPropertyName())) {
         // The cached event map is emptied before the overview list is rebuilt after the time data
         // changes.
         AppController.getInstance(mainActivity).eventMap.clear();
         AppController.getInstance(mainActivity).buildOverviewList(false);
         pageIndicator.invalidate();
      }

   }

   /**
    * Returns null until onCreateView has created the adapter.
    */
   public final EpgEvent getCurrentEvent() {
      return this.pageAdapter != null ? this.pageAdapter.getCurrentItem() : null;
   }

   public final List<EpgEvent> getEvents() {
      // Returns null until onCreateView has created the adapter.
      return this.pageAdapter != null ? this.pageAdapter.getCurrentPages() : null;
   }

   public final View getContentView() {
      return this.rootView;
   }

   public final void onSaveInstanceState(Bundle outState) {
      super.onSaveInstanceState(outState);
   }
}

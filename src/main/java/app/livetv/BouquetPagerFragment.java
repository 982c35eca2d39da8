/*
 * Shows the bouquets as swipeable pages, one page per bouquet, with a title indicator, a bouquet
 * name label and an ad banner. The selected page is kept in static fields shared by every
 * instance. getBouquet, refresh and the page listener all read that selection to pick the bouquet
 * and to decide whether its page needs reloading. AppController events arrive in propertyChange,
 * which moves the pager, dismisses the bottom sheets, starts stream checks or posts a refresh.
 * onCreateView registers the fragment as a listener and builds the pager, and onDestroyView
 * removes the listener and releases the pages, so the two must stay paired.
 */
package app.livetv;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.datepicker.DreamFragment;
import app.dialog.BouquetDialog;
import app.dialog.ServiceDialogFragment;
import app.epg.AppController;
import app.epg.now.BouquetClickListener;
import app.epg.now.EpgNowClickListener;
import app.main.AdsManager;
import app.model.EpgEvent;
import app.model.ServiceItem;
import app.model.ServiceList;
import app.task.BouquetUpdateTask2;
import app.task.TaskManager;
import app.util.DateFormatter;

import com.google.android.gms.ads.AdView;

import de.zenrotec.dreamepg.player.R;
import de.zenrotec.dreamepg.ui.CustomTitlePageIndicator;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Displays the current service bouquet
 */
public final class BouquetPagerFragment extends DreamFragment implements PropertyChangeListener {
    /**
     * 1-based number of the shown page. It is static, so it outlives any single fragment instance.
     * Every lookup subtracts one, so the default of 1 selects the first bouquet.
     */
    public static int selectedPage = 1;
    /**
     * Time of the last update per page index
     */
    public static HashMap lastUpdateTimes;
    /**
     * The pager shows the bouquet made active from outside (ServiceListFragment.replaceWith clears
     * it); the next resume moves to that bouquet's page.
     */
    public static boolean initialized;
    /** The lists are back at their saved positions; cleared with initialized. */
    public static boolean positionRestored;
    public ViewPager viewPager;
    public View v;
    public TextView textViewBouquets;
    public AdView adView;
    public BouquetDialog bouquetBottomSheet;
    public ServiceDialogFragment serviceBottomSheet;
    /**
     * Created in onCreateView. Most methods check it for null because they can run before the view
     * exists.
     */
    public BouquetsPager pageAdapter = null;

    static {
        // Runs once when the class loads, so the date pattern is set and the update map exists
        // before any instance is made.
        DateFormatter.setDefaultPattern("dd.MM.yyyy HH:mm", new Locale("de"));
        lastUpdateTimes = new HashMap();
    }

    public BouquetPagerFragment() {
    }

    /**
     * Clears the page the adapter currently shows. Does nothing before the view has been created.
     */
    @Override
    public final void onFinishAction() {
        if (this.pageAdapter != null) {
            this.pageAdapter.clearCurrentPage();
        }
    }

    /**
     * Redraws the title indicator once the page is ready. Then turns the adapter's refreshing
     * state on or off by the age of the selected page's last update, subtracting one because
     * selectedPage is 1-based.
     */
    @Override
    public final void refresh() {
        if (this.isPageReady()) {
            this.pageIndicator.invalidate();
        }

        if (this.pageAdapter != null) {
            this.pageAdapter.setRefreshing(this.needsRefresh(BouquetPagerFragment.selectedPage - 1));
        }
    }

    /**
     * Clears the indicator's restoring flag once the saved view state is back. onStart does the
     * same.
     */
    @Override
    public final void onViewStateRestored(Bundle bundle) {
        super.onViewStateRestored(bundle);
        CustomTitlePageIndicator pageIndicator = this.pageIndicator;
        if (pageIndicator != null) {
            pageIndicator.restoring = false;
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
    }

    /**
     * Registers for AppController events first, then builds the pager and adapter and wires the
     * labels to their click listeners. The order at the end matters: the adapter gets the selected
     * position before it is attached, the pager is moved to that position, and only then is the
     * indicator bound to the pager.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppController.getInstance(mainActivity).addListener(this);
        this.v = inflater.inflate(R.layout.fragment_livetv, container, false);

        this.setPageIndicator((CustomTitlePageIndicator) this.v.findViewById(R.id.titles_bouquets));
        this.viewPager = (ViewPager) this.v.findViewById(R.id.viewpager_bouquets);
        this.pageAdapter = new BouquetsPager(mainActivity, this);

        this.adView = AdsManager.getInstance().createBanner("ca-app-pub-0000000000000000/0000000000",
                (LinearLayout) this.v.findViewById(R.id.adViewLayout), mainActivity);

        // Marks the page as refreshing right away when the selected page has no update within the
        // last minute. This only happens when a page host is set.
        if (this.pageHost != null) {
            if (this.needsRefresh(BouquetsPager.selectedPosition)) {
                this.pageAdapter.setRefreshing(true);
            }
        }

        this.textViewBouquets = (TextView) this.v.findViewById(R.id.textview_bouquet);
        // Falls back to an empty label when no bouquets are loaded.
        this.textViewBouquets.setText(this.getBouquet() != null ? this.getBouquet().bouquetName : "");
        this.textViewBouquets.setOnClickListener(new BouquetClickListener(1, this));

        ((TextView) this.v.findViewById(R.id.textview_services)).setOnClickListener(new EpgNowClickListener(1, this));

        this.pageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public final void onPageScrollStateChanged(int state) {
            }

            public final void onPageScrolled(int position, float offset, int offsetPixels) {
            }

            // Pager positions are 0-based. Selecting position 2 sets selectedPage to 3, so
            // getBouquet then returns the third bouquet, which the label shows.
            public final void onPageSelected(int position) {
                int selectedIndex = position;
                AppController.log("Page selected " + selectedIndex, false, false, false);
                BouquetPagerFragment.selectedPage = selectedIndex + 1;
                BouquetPagerFragment.this.pageAdapter.setCurrentItem(selectedIndex, true);

                if (BouquetPagerFragment.this.needsRefresh(selectedIndex)) {
                    BouquetPagerFragment.this.pageAdapter.setRefreshing(true);
                }

                BouquetPagerFragment.this.textViewBouquets.setText(BouquetPagerFragment.this.getBouquet() != null ? BouquetPagerFragment.this.getBouquet().bouquetName : "");
            }
        });

        this.pageAdapter.setCurrentItem(BouquetsPager.selectedPosition, false);
        this.viewPager.setAdapter(this.pageAdapter);
        this.viewPager.setCurrentItem(BouquetsPager.selectedPosition);
        this.pageIndicator.setViewPager(this.viewPager);

        return this.v;
    }

    /**
     * Removes the listener added in onCreateView so events stop reaching a fragment whose views
     * are gone, then releases the adapter's pages.
     */
    @Override
    public final void onDestroyView() {
        AppController.getInstance(mainActivity).removeListener(this);

        if (this.pageAdapter != null) {
            this.pageAdapter.releaseAll();
        }

        super.onDestroyView();
    }

    @Override
    public final void onResume() {
        super.onResume();
        AppController.log("OnResume", false, false, false);

        if (this.v != null) {
            TextView textViewLoading = (TextView) this.v.findViewById(R.id.textViewEPGNowLoading);
            if (textViewLoading != null) {
                textViewLoading.setText(this.getAppResources().getString(R.string.loading_data));
            }
        }

        // Runs only while initialized is false. It matches the active bouquet by reference against
        // the loaded list and moves the pager, adapter and label to the first match. When nothing
        // matches, the current page stays as it is. initialized is set either way, so the match is
        // not retried.
        if (!initialized && this.pageAdapter != null) {
            initialized = true;
            ServiceList active = this.bouquet;
            List<ServiceList> bouquets = AppController.getInstance(mainActivity).getBouquets();
            for (int index = 0; active != null && bouquets != null && index < bouquets.size(); index++) {
                if (active.getReference() != null && active.getReference().equals(bouquets.get(index).getReference())) {
                    BouquetPagerFragment.selectedPage = index + 1;
                    this.pageAdapter.setCurrentItem(index, true);
                    this.viewPager.setCurrentItem(index);
                    this.textViewBouquets.setText(bouquets.get(index).bouquetName);
                    break;
                }
            }
        }

        // A ready page only needs redrawing. Otherwise the adapter loads its pages without
        // restoring list positions.
        if (this.isPageReady()) {
            this.refresh();
        } else if (this.pageAdapter != null) {
            this.pageAdapter.updatePages(false);
        }

        if (!positionRestored && this.pageAdapter != null) {
            // Loading the pages again brings each list back to its saved position.
            positionRestored = true;
            this.pageAdapter.updatePages(true);
        }

        if (this.pageHost != null) {
            if (this.needsRefresh(BouquetsPager.selectedPosition)) {
                AppController.log("Calling pageAdapter refresh", false, false, false);
                this.pageAdapter.setRefreshing(true);
            }
        }
    }

    @Override
    public final void onStart() {
        super.onStart();

        CustomTitlePageIndicator pageIndicator = this.pageIndicator;
        if (pageIndicator != null) {
            pageIndicator.restoring = false;
        }
    }

    /**
     * Returns true when the page index has no recorded update or its last update is more than 60
     * seconds old. Example: an update 30 s ago gives false, 90 s ago gives true, and a page never
     * stored in lastUpdateTimes always gives true. The key is the 0-based page index boxed to
     * Integer, and the stored value must be a Long in milliseconds or the cast fails.
     */
    public final boolean needsRefresh(int page) {
        long timeNow = System.currentTimeMillis();
        if (BouquetPagerFragment.lastUpdateTimes.containsKey(page)) {
            if (timeNow - (Long) BouquetPagerFragment.lastUpdateTimes.get(page) > 60000L) {
                AppController.log("Refresh needed - last update over one minute ago", false, false, false);
                return true;
            } else {
                return false;
            }
        } else {
            AppController.log("Refresh needed - never updated before", false, false, false);
            return true;
        }
    }

    /**
     * Dispatches on the event name; names not listed here are ignored.
     */
    @Override
    public final void propertyChange(PropertyChangeEvent event) {
        if ("EPG_NOW_BOUQUET_SELECTED".equals(event.getPropertyName())) {
            ServiceList list = null;
            if (event.getNewValue() != null) {
                list = (ServiceList) event.getNewValue();
            }

            AppController controller = AppController.getInstance(mainActivity);
            // Finds the chosen bouquet's position by bouquetRef. Example: with bouquets A, B, C
            // and C chosen, index becomes 2 and selectedPage 3. A null value, or a bouquet not in
            // the list, falls back to index 0, the first page.
            int index = 0;
            if (list != null) {
                int position = 0;
                for (ServiceList bouquet : controller.bouquets) {
                    if (bouquet.bouquetRef.equals(list.bouquetRef)) {
                        index = position;
                        break;
                    }
                    position = position + 1;
                }
            } else {
                index = 0;
            }

            BouquetPagerFragment.selectedPage = index + 1;

            this.pageAdapter.setCurrentItem(BouquetPagerFragment.selectedPage - 1, true);
            if (this.needsRefresh(BouquetPagerFragment.selectedPage - 1)) {
                this.pageAdapter.setRefreshing(true);
            }

            this.viewPager.setCurrentItem(BouquetsPager.selectedPosition);
            // The bouquet picker is dismissed once the choice has been applied.
            if (this.bouquetBottomSheet != null) {
                this.bouquetBottomSheet.dismiss();
            }

            this.textViewBouquets.setText(list != null ? list.bouquetName : "");
        } else if ("EPG_NOW_SERVICE_SELECTED".equals(event.getPropertyName())) {
            if (this.serviceBottomSheet != null) {
                this.serviceBottomSheet.dismiss();
            }

            // Makes the chosen service active, clears the current page and saves the list
            // position, then starts a stream check for the service.
            if (event.getNewValue() != null) {
                this.setActiveService((ServiceItem) event.getNewValue());
                this.pageAdapter.clearCurrentPage();
                this.saveCurrentPosition();

                ServiceItem serviceItem = (ServiceItem) event.getNewValue();
                if (serviceItem != null) {
                    AppController.getInstance(this.getActivity()).startStreamCheck(serviceItem, this.getActivity(), false, null, null);
                } else {
                    AppController.log("Need bouquet update becase new channel found", false, false, false);
                    TaskManager.getInstance(this.getActivity()).addTask(new BouquetUpdateTask2("Bouquet Update", 5, false));
                }
            }
        } else if ("BOUQUET_DATA_CHANGED".equals(event.getPropertyName())) {
            if (mainActivity != null) {
                // refresh touches views, so it is posted to the UI thread. Nothing happens when
                // there is no activity.
                mainActivity.runOnUiThread(new Runnable() {
                    public final void run() {
                        BouquetPagerFragment.this.refresh();
                    }
                });
            }
        } else if ("SPINNER_BQ_AVAILABLE".equals(event.getPropertyName())) {
            this.textViewBouquets.setText(this.getBouquet() != null ? this.getBouquet().bouquetName : "");
        } else if ("DATA_UPDATE_FINISH_OTHER".equals(event.getPropertyName())) {
            if (this.pageAdapter != null) {
            }
        } else if ("CONSENT_ACCEPTED".equals(event.getPropertyName())) {
            // Creates the banner only if none exists yet, so repeated consent events add at most
            // one.
            if (this.adView == null) {
                this.adView = AdsManager.getInstance().createBanner("ca-app-pub-0000000000000000/0000000000",
                        (LinearLayout) this.v.findViewById(R.id.adViewLayout), mainActivity);
            }
        }
    }

    /**
     * Maps the 1-based selectedPage to the loaded bouquet list. Example: with three bouquets,
     * selectedPage 2 returns the second, while selectedPage 5 is out of range and returns the
     * first. Returns null when the list is missing or empty.
     */
    @Override
    public final ServiceList getBouquet() {
        List<ServiceList> bouquets = AppController.getInstance(mainActivity).getBouquets();

        if (bouquets != null) {
            if (bouquets.size() > BouquetPagerFragment.selectedPage - 1) {
                return (ServiceList) bouquets.get(BouquetPagerFragment.selectedPage - 1);
            } else if (bouquets.size() > 0) {
                return (ServiceList) bouquets.get(0);
            }
        }

        return null;
    }

    /**
     * Delegates to the adapter; returns null before onCreateView has run.
     */
    @Override
    public final EpgEvent getCurrentEvent() {
        if (this.pageAdapter != null) {
            return this.pageAdapter.getCurrentItem();
        } else {
            return null;
        }
    }

    @Override
    public final View getContentView() {
        return this.v;
    }

    /**
     * Pages currently held by the adapter, or null before onCreateView has run.
     */
    @Override
    public final List<EpgEvent> getEvents() {
        if (this.pageAdapter != null) {
            return this.pageAdapter.getCurrentPages();
        } else {
            return null;
        }
    }

    @Override
    public final String getTitle() {
        return mainActivity.getString(R.string.view_bouquets);
    }
}

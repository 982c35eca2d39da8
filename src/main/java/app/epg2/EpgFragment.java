package app.epg2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

import app.datepicker.DreamFragment;
import app.dialog.FragmentClickListener;
import app.dialog.ServiceDialogFragment;
import app.epg.AppController;
import app.model.EpgEvent;
import app.model.ServiceItem;
import app.model.ServiceList;
import de.zenrotec.dreamepg.player.R;
import de.zenrotec.dreamepg.ui.CustomTitlePageIndicator;

/**
 * Single channel EPG: one page per service of the active bouquet (pages by EpgSingleFragment),
 * opened on the active service. Swiping to a page makes its service the active one.
 */
public final class EpgFragment extends DreamFragment {
    /**
     * Page shown when the active service is not in the bouquet; it follows the pager and a new
     * single view (DreamFragment.showSingleEpgView) resets it to the first page.
     */
    public static int pageIndex;
    /**
     * Event filter of the lists: 0 all events, 1 from the running one, 2 running and next only,
     * 3 and 5 from the running one (3 without date column, 5 grouped by genre), 4 by day.
     */
    public static int viewMode;

    public ServiceDialogFragment serviceSelectDialog;
    public View rootView;
    public ViewPager viewPager;
    public EpgSingleFragment pagerAdapter;
    public TextView serviceTextView;

    /** Position of the service in the active bouquet, or -1. */
    public final int indexOfService(ServiceItem service) {
        ServiceList bouquet = getBouquet();
        if (service == null || bouquet == null || service.getReference() == null) {
            return -1;
        }
        List<ServiceItem> services = bouquet.getServices();
        for (int i = 0; i < services.size(); i++) {
            if (service.getReference().equals(services.get(i).getReference())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Makes the service the active one (from the service list dialog or a page change) and moves
     * the pager to its page.
     */
    public final void selectService(ServiceItem service) {
        if (service == null) {
            return;
        }
        if (serviceSelectDialog != null) {
            serviceSelectDialog.dismiss();
            serviceSelectDialog = null;
        }
        setActiveService(service);
        if (serviceTextView != null) {
            serviceTextView.setText(service.getServiceName());
        }
        int index = indexOfService(service);
        if (index >= 0 && viewPager != null && viewPager.getCurrentItem() != index) {
            viewPager.setCurrentItem(index);
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_epg_single, container, false);
        int page = indexOfService(getService());
        if (page < 0) {
            page = pageIndex;
        }
        ServiceList bouquet = getBouquet();
        int count = bouquet != null ? bouquet.getServices().size() : 0;
        if (page >= count) {
            page = 0;
        }
        pageIndex = page;
        EpgSingleFragment.currentPage = page;

        setPageIndicator((CustomTitlePageIndicator) rootView.findViewById(R.id.titles_epg_single));
        viewPager = rootView.findViewById(R.id.viewpager_epg_single);
        serviceTextView = rootView.findViewById(R.id.textview_service);
        serviceTextView.setText(getService() != null ? getService().getServiceName() : "");
        serviceTextView.setOnClickListener(new FragmentClickListener(this, 1));

        pagerAdapter = new EpgSingleFragment(mainActivity, this);
        pageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                pageIndex = position;
                pagerAdapter.setCurrentItem(position, true);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(page);
        pageIndicator.setViewPager(viewPager);
        return rootView;
    }

    @Override
    public final void onStart() {
        super.onStart();
        if (pageIndicator != null) {
            pageIndicator.restoring = false;
        }
    }

    @Override
    public final void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (pageIndicator != null) {
            pageIndicator.restoring = false;
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (pagerAdapter != null) {
            pagerAdapter.updatePages(true);
        }
    }

    @Override
    public final void onDestroyView() {
        if (pagerAdapter != null) {
            AppController.getInstance(mainActivity).removeListener(pagerAdapter);
        }
        super.onDestroyView();
    }

    /** Queues an EPG update of the shown service. */
    @Override
    public final void refresh() {
        if (pagerAdapter != null) {
            pagerAdapter.setRefreshing(true);
        }
    }

    @Override
    public final void onFinishAction() {
        if (pagerAdapter != null) {
            pagerAdapter.clearCurrentPage();
        }
    }

    @Override
    public final String getTitle() {
        ServiceItem service = getService();
        return service != null && service.getServiceName() != null ? service.getServiceName() : mainActivity.getString(R.string.main_single);
    }

    @Override
    public final View getContentView() {
        return rootView;
    }

    @Override
    public final EpgEvent getCurrentEvent() {
        return pagerAdapter != null ? pagerAdapter.getCurrentItem() : null;
    }

    @Override
    public final List<EpgEvent> getEvents() {
        return pagerAdapter != null ? pagerAdapter.getCurrentPages() : new ArrayList<EpgEvent>();
    }
}

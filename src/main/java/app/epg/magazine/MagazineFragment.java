/*
 * Builds a fragment around DreamMagazineView and listens for controller events while its view
 * exists. The selected bouquet, column list and horizontal shift live in static fields of
 * DreamMagazineView, so they survive from one fragment instance to the next. onCreateView resets
 * them only when the bouquet changes, and applyBouquet resets them when a bouquet is picked in the
 * sheet. Detail and single-EPG requests run on the firing thread, while date and bouquet updates
 * are posted to the UI thread. Data events reload the view only while this fragment is the current
 * one.
 */
package app.epg.magazine;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import app.datepicker.DreamFragment;
import app.dialog.BouquetDialog;
import app.epg.AppController;
import app.epg.list.EpgPage;
import app.epg2.EpgSingleAdapter;
import app.model.EpgEvent;
import app.model.ServiceItem;
import app.model.ServiceList;
import de.zenrotec.dreamepg.epgmagazine.DreamMagazineView;
import de.zenrotec.dreamepg.player.R;

/**
 * Magazine EPG: the services of a bouquet as columns and the hours as rows (DreamMagazineView),
 * with the bouquet and the shown date above it. Taps in the view open the details or a service's
 * single EPG.
 */
public final class MagazineFragment extends DreamFragment implements PropertyChangeListener {
    public View rootView;
    public DreamMagazineView magazineView;
    public TextView bouquetTextView;
    public TextView dateTextView;
    public BouquetDialog bouquetSheet;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registered here and removed in onDestroyView, so events are received only while the view
        // exists.
        AppController.getInstance(mainActivity).addListener(this);
        ServiceList bouquet = getBouquet();
        // The view keeps its columns between instances; another bouquet starts them afresh.
        if (bouquet != null && (DreamMagazineView.selectedBouquet == null || !bouquet.getReference().equals(DreamMagazineView.selectedBouquet.getReference()))) {
            DreamMagazineView.selectedBouquet = bouquet;
            DreamMagazineView.channelList.clear();
            DreamMagazineView.shiftX = 0;
        }
        rootView = inflater.inflate(R.layout.fragment_epg_magazine, container, false);
        magazineView = rootView.findViewById(R.id.magazineView);
        dateTextView = rootView.findViewById(R.id.textview_date);
        bouquetTextView = rootView.findViewById(R.id.textview_bouquet);
        // The text comes from the static field, so it can name a bouquet left by an earlier
        // instance; with none it is empty.
        bouquetTextView.setText(DreamMagazineView.selectedBouquet != null ? DreamMagazineView.selectedBouquet.bouquetName : "");
        bouquetTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new sheet is made on every tap and kept in the field so the selection event
                // can dismiss it.
                bouquetSheet = new BouquetDialog();
                bouquetSheet.listener = MagazineFragment.this;
                bouquetSheet.eventName = "EPG_MAGAZINE_BOUQUET_SELECTED";
                try {
                    // A failure to show the sheet is ignored.
                    bouquetSheet.show(mainActivity.getSupportFragmentManager(), bouquetSheet.getTag());
                } catch (Exception ignored) {
                }
            }
        });
        return rootView;
    }

    /** Shows the bouquet's services as the columns, from the first one, at the same time. */
    public final void applyBouquet(ServiceList bouquet) {
        // A null bouquet is ignored and the current columns remain.
        if (bouquet == null) {
            return;
        }
        DreamMagazineView.selectedBouquet = bouquet;
        DreamMagazineView.channelList.clear();
        DreamMagazineView.shiftX = 0;
        if (bouquetTextView != null) {
            bouquetTextView.setText(bouquet.bouquetName);
        }
        if (magazineView != null) {
            // The view is rebuilt at its current start date, so only the columns change.
            magazineView.initView(magazineView.startDate.getTime(), bouquet);
            magazineView.invalidate();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (magazineView != null) {
            // Updates the view when the screen comes back into view.
            magazineView.refreshNow();
        }
    }

    @Override
    public final void onDestroyView() {
        AppController.getInstance(mainActivity).removeListener(this);
        // A pending load is cancelled along with the view.
        if (magazineView != null && magazineView.loadTask != null) {
            magazineView.loadTask.cancel(true);
        }
        super.onDestroyView();
    }

    @Override
    public final void propertyChange(final PropertyChangeEvent event) {
        final String name = event.getPropertyName();
        // Events that arrive before the view exists or after the activity is gone are dropped.
        if (mainActivity == null || magazineView == null) {
            return;
        }
        if ("SHOW_DETAILVIEW".equals(name)) {
            // Uses the magazine's selected event, which may be null when nothing is selected.
            showDetailEpgView(mainActivity, getCurrentEvent(), null, null, false, false);
        } else if ("SHOW_SINGLE_VIEW_SERVICE".equals(name)) {
            showSingleEpgView(mainActivity, getBouquet(), (ServiceItem) event.getNewValue(), null, null);
        } else if ("MAGAZINE_CURRENTDATE_CHANGED".equals(name)) {
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (dateTextView != null) {
                        // String.valueOf turns a null value into the text "null".
                        dateTextView.setText(String.valueOf(event.getNewValue()));
                    }
                }
            });
        } else if ("EPG_MAGAZINE_BOUQUET_SELECTED".equals(name)) {
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (bouquetSheet != null) {
                        bouquetSheet.dismiss();
                    }
                    // Any value that is not a ServiceList falls back to getBouquet().
                    applyBouquet(event.getNewValue() instanceof ServiceList ? (ServiceList) event.getNewValue() : getBouquet());
                }
            });
        } else if ("EPG_SINGLE_BOUQUET_SELECTED".equals(name) || "EPG_NOW_BOUQUET_SELECTED".equals(name)
                || "EPG_TIMELINE_BOUQUET_SELECTED".equals(name) || "EPG_STREAMZAP_BOUQUET_SELECTED".equals(name)
                || "CONTROL_BOUQUET_SELECTED".equals(name)) {
            // A bouquet picked on another screen clears the cached selection and leaves the
            // magazine columns untouched.
            clearCachedSelection();
        } else if ("EPG_SINGLE_DATA_AVAILABLE".equals(name) || "TIMER_DATA_AVAILABLE".equals(name) || "TIMER_REMOVED".equals(name)
                || "TIMER_STATE_CHANGED".equals(name) || "TIMER_CONTENT_CHANGED".equals(name)
                || "PICON_DOWNLOADED".equals(name) || "VIEWSETTINGS_CHANGED".equals(name)) {
            // Data changes reload the view only while this fragment is the one on screen.
            if (isCurrentFragment()) {
                mainActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        magazineView.loadData();
                    }
                });
            }
        }
    }

    @Override
    public final void refresh() {
        if (magazineView != null) {
            magazineView.refreshNow();
            magazineView.loadData();
        }
        // Fires "REFRESH_FINISHED" with this class's string even when there is no view, so a
        // waiting caller still hears back.
        AppController.getInstance(mainActivity).saveLocations(MagazineFragment.class.toString(), "REFRESH_FINISHED");
    }

    @Override
    public final void onFinishAction() {
        if (magazineView != null) {
            magazineView.clearSelection();
        }
    }

    @Override
    public final String getTitle() {
        return mainActivity.getString(R.string.magazine);
    }

    @Override
    public final View getContentView() {
        return rootView;
    }

    @Override
    public final EpgEvent getCurrentEvent() {
        return magazineView != null ? magazineView.getSelectedEvent() : null;
    }

    @Override
    public final List<EpgEvent> getEvents() {
        List<EpgEvent> result = new ArrayList<>();
        // The list holds at most the one selected event and is empty when nothing is selected.
        if (getCurrentEvent() != null) {
            result.add(getCurrentEvent());
        }
        return result;
    }

    /** The details page through the events of the selected event's service. */
    @Override
    public final EpgPage getListAdapter(EpgEvent event) {
        // event must not be null, since its service is read. The adapter gets empty column arrays
        // and pages through that service within the current bouquet.
        return new EpgSingleAdapter(getActivity(), new String[]{}, new int[]{}, getActivity(), event.getService(), getBouquet(), this);
    }
}

/*
 * Lists the bouquets and starts their reload. onCreateView registers with AppController, inflates
 * the layout, wires the floating button to an AddBouquetDialog, builds the BouquetListAdapter and
 * calls refresh; onDestroyView removes the listener again. refresh resets the adapter's row
 * position and queues a BouquetUpdateTask2, and propertyChange reacts when bouquet data arrives, a
 * snack message is posted or the receiver profile changes. refresh, getCurrentEvent and getEvents
 * use the adapter created in onCreateView, so they need that call to have happened first.
 */
package app.bouquet;

import android.app.Activity;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import de.zenrotec.dreamepg.player.R;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import app.datepicker.DreamFragment;
import app.dialog.AddBouquetDialog;
import app.epg.AppController;
import app.epg2.EpgFragment;
import app.model.EpgEvent;
import app.task.BouquetUpdateTask2;
import app.task.TaskManager;

public final class BouquetListFragment extends DreamFragment implements PropertyChangeListener {
    public static final int initialMode = 0;

    public BouquetListAdapter adapter;
    public View rootView;

    public BouquetListFragment() {
    }

    @Override
    public final void refresh() {
        // The adapter must exist, so this relies on onCreateView having run.
        this.adapter.setRowPosition(0);
        TaskManager.getInstance(DreamFragment.mainActivity).addTask(new BouquetUpdateTask2(
                "Bouquet update", 5, true, true, false));
    }

    @Override
    public final void onFinishAction() {
        // Guarded because the adapter is null until onCreateView creates it.
        BouquetListAdapter bouquetListAdapter = this.adapter;
        if (bouquetListAdapter != null) {
            bouquetListAdapter.clearSelection();
        }
    }

    @Override
    public final String getTitle() {
        return DreamFragment.mainActivity.getString(R.string.bq_editor_title);
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        AppController.getInstance(DreamFragment.mainActivity).addListener(this);
        rootView = layoutInflater.inflate(R.layout.fragment_bouquet, viewGroup, false);
        ((FloatingActionButton)this.rootView.findViewById(R.id.fab)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                FragmentManager fragmentManager;
                AddBouquetDialog addBouquetDialog;

                fragmentManager = BouquetListFragment.this.getFragmentManager();
                addBouquetDialog = new AddBouquetDialog();
                // A failure to show the dialog is swallowed, so the click then simply does
                // nothing.
                try {
                    addBouquetDialog.show(fragmentManager, "fragment_create_bq_dialog");
                }
                catch (Exception e) {
                }
            }
        });
        ListView listView = (ListView)this.rootView.findViewById(R.id.listViewBouquets);
        // The adapter gets empty column mapping arrays and the page host of this fragment.
        adapter = new BouquetListAdapter(DreamFragment.mainActivity, new String[0], new int[0], getActivity(), this, listView, pageHost);
        listView.setAdapter(adapter);
        setupScrolling(rootView, listView, null, null);
        // The first load starts as soon as the view is built.
        refresh();
        return rootView;
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public final void onDestroyView() {
        // Pairs with addListener in onCreateView so events stop reaching this fragment once its
        // view is gone.
        AppController.getInstance(DreamFragment.mainActivity).removeListener(this);
        super.onDestroyView();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Later refreshes on resume happen only when the page reports itself ready.
        if (isPageReady()) {
            refresh();
        }
    }

    @Override
    public final void propertyChange(PropertyChangeEvent evt) {
        if ("BOUQUET_DATA_AVAILABLE".equals(evt.getPropertyName())) {
            // When bouquet data arrives the list goes back to row 0 and REFRESH_FINISHED is
            // announced under the EpgFragment class name.
            adapter.setRowPosition(0);
            AppController.getInstance(getActivity()).saveLocations(EpgFragment.class.toString(), "REFRESH_FINISHED");
        }
        else if ("SNACK_MESSAGE".equals(evt.getPropertyName())) {
            DreamFragment.mainActivity.runOnUiThread(new androidx.core.widget.c_2(evt, 5));
        }
        else if ("PROFILE_CHANGED_RECEIVERSWITCH".equals(evt.getPropertyName())) {
            // Posted to the UI thread so that refresh runs there whichever thread delivered the
            // event.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    BouquetListFragment.this.refresh();
                }
            });
        }
    }

    @Override
    public final void showDetailEpgView(Activity activity, EpgEvent event, View view, String tag, boolean instant,
            boolean zapBack) {
        super.showDetailEpgView(activity, event, view, tag, instant, zapBack);
    }

    @Override
    public final EpgEvent getCurrentEvent() {
        // Returns null when nothing is selected in the adapter.
        return this.adapter.selectedEvent;
    }

    @Override
    public final List<EpgEvent> getEvents() {
        // With no items but a selection, the selection is added to the list getAllItems returns,
        // so an empty list with selected X yields [X].
        if (this.adapter.getAllItems().size() == 0 && this.adapter.selectedEvent != null) {
            this.adapter.getAllItems().add(this.adapter.selectedEvent);
        }
        return this.adapter.getAllItems();
    }

    @Override
    public final View getContentView() {
        return this.rootView;
    }
}

/*
 * Shows the receiver's providers or one provider's services in the same screen by swapping which
 * of two ListViews is visible; the provider field tells the two modes apart. onCreateView
 * registers the fragment with AppController (onDestroyView removes it) and wires three actions: a
 * header tap returns to the providers, a provider tap reaches showServices through
 * showDetailEpgView, and the add button runs addCheckedServices. Ticked references live in the
 * static BouquetServiceAdapter.checkedRefs. They are sent one by one to the receiver on a pool
 * thread; then a BouquetUpdateTask is queued, the change is announced through saveLocations, and
 * the back stack is popped. propertyChange follows provider loading events. The overridable hooks
 * isSelectable, getItemLayout, getBaseFragment and getProviderName let subclasses reuse this
 * screen.
 */
package app.bouquet;

import android.app.Activity;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import app.datepicker.DreamFragment;
import app.epg.AppController;
import app.epg.DreamEpgConnection;
import app.model.EpgEvent;
import app.model.ServiceItem;
import app.model.ServiceList;
import app.task.BouquetUpdateTask;
import app.task.ProviderReloadTask;
import app.task.TaskManager;
import de.zenrotec.dreamepg.player.R;

/**
 * The receiver's providers and, after a tap on one, its services. Here the services can be ticked
 * and added to the active bouquet; subclasses (ServiceListFragment) show them without check boxes
 * and act on a tap ("SERVICE_CLICKED").
 */
public class ProviderAllFragment extends DreamFragment implements PropertyChangeListener {
    /** The radio providers and services instead of the TV ones. */
    public boolean multiSelect;

    public View rootView;
    public TextView headerView;
    public ListView providerListView;
    public ListView serviceListView;
    /**
     * Both adapters are replaced each time their list is shown, so they never carry over an older
     * provider's rows.
     */
    public ProviderListAdapter providerAdapter;
    public BouquetServiceAdapter serviceAdapter;
    /** The provider whose services are shown, or null while the providers are. */
    public ServiceItem provider;

    /** Services can be ticked to be added to the bouquet. */
    public boolean isSelectable() {
        // Controls the add button here, and is passed to BouquetServiceAdapter in showServices.
        return true;
    }

    public int getItemLayout() {
        return R.layout.listitem_provider_service;
    }

    /** The screen a chosen bouquet is shown in (ServiceListFragment.replaceWith). */
    public DreamFragment getBaseFragment() {
        return new BouquetListFragment();
    }

    /** Fragment tag of this screen. */
    public String getProviderName() {
        return "FRAGMENT_BOUQUET_ADDSERVICE";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Paired with the removal in onDestroyView; propertyChange posts its UI work with
        // runOnUiThread.
        AppController.getInstance(mainActivity).addListener(this);
        rootView = inflater.inflate(R.layout.fragment_provider_all, container, false);
        headerView = rootView.findViewById(R.id.textViewProviderTitle);
        providerListView = rootView.findViewById(R.id.listViewProviders);
        serviceListView = rootView.findViewById(R.id.listViewServices);
        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only in service mode, where the header works as a way back to the
                // providers.
                if (provider != null) {
                    loadProviders();
                }
            }
        });
        // A tap on a provider row lists its services; its adapter binds no row clicks itself.
        providerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tap goes through showDetailEpgView so a subclass can override what a
                // provider tap does; only the event argument is used here.
                showDetailEpgView(mainActivity, providerAdapter.readItem((Cursor) providerAdapter.getItem(position), null), view, null, false, false);
            }
        });
        View addButton = rootView.findViewById(R.id.fab_add_services);
        // GONE also frees the button's layout space in subclasses that cannot add services.
        addButton.setVisibility(isSelectable() ? View.VISIBLE : View.GONE);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addCheckedServices();
            }
        });
        // Every new view starts at the provider list, even when services were shown before.
        loadProviders();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        AppController.getInstance(mainActivity).removeListener(this);
        super.onDestroyView();
    }

    /** Shows the providers. */
    public void loadProviders() {
        // A null provider marks provider mode, which both the header tap and propertyChange check.
        provider = null;
        headerView.setText(R.string.providers);
        // multiSelect is passed along and picks the radio or TV providers.
        providerAdapter = new ProviderListAdapter(mainActivity, mainActivity, this, providerListView, multiSelect, pageHost);
        providerListView.setAdapter(providerAdapter);
        providerListView.setVisibility(View.VISIBLE);
        serviceListView.setVisibility(View.GONE);
    }

    /** Shows the services of a provider. */
    public void showServices(ServiceItem selected) {
        provider = selected;
        headerView.setText(selected.getServiceName());
        // getItemLayout and isSelectable let a subclass change the rows and drop the check boxes.
        serviceAdapter = new BouquetServiceAdapter(mainActivity, getItemLayout(), mainActivity, this, serviceListView, selected, multiSelect, isSelectable(), pageHost);
        serviceListView.setAdapter(serviceAdapter);
        serviceListView.setVisibility(View.VISIBLE);
        providerListView.setVisibility(View.GONE);
    }

    /** A tap on a provider lists its services. */
    @Override
    public void showDetailEpgView(Activity activity, EpgEvent event, View view, String name, boolean srSearch, boolean setBouquet) {
        // Any event that is not a ServiceItem is ignored.
        if (event instanceof ServiceItem) {
            showServices((ServiceItem) event);
        }
    }

    /** Adds the ticked services at the end of the active bouquet, then reads the bouquet again. */
    public void addCheckedServices() {
        final ServiceList bouquet = getBouquet();
        // The keys are copied before the shared static map is cleared. With two services ticked,
        // refs holds two entries and two requests follow.
        final List<String> refs = new ArrayList<>(BouquetServiceAdapter.checkedRefs.keySet());
        // With no active bouquet or nothing ticked, nothing is sent and the ticks stay in place.
        if (bouquet == null || refs.isEmpty()) {
            return;
        }
        // Cleared at once on the UI thread, so ticks made while the requests run start a new set.
        BouquetServiceAdapter.checkedRefs.clear();
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                for (String ref : refs) {
                    // One request per service, all on the same pool thread, in the order of the
                    // copied key set.
                    DreamEpgConnection.getInstance().addServiceToBouquet(bouquet.getReference(), ref, true);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // Runs on the UI thread only after every request has returned.
                TaskManager.getInstance(mainActivity).addTask(new BouquetUpdateTask("BQ Update" + bouquet.bouquetName, bouquet));
                AppController.getInstance(mainActivity).saveLocations(bouquet, "BOUQUET_SERVICE_LIST_CHANGED");
                try {
                    // popBackStack can throw, for example after the activity state is saved; the
                    // exception is swallowed, and the screen then stays open.
                    mainActivity.getFragmentManager().popBackStack();
                } catch (Exception ignored) {
                }
            }
        }.executeOnExecutor(AppController.getInstance(mainActivity).getThreadPool());
    }

    @Override
    public void propertyChange(final PropertyChangeEvent event) {
        if ("PROVIDER_WAIT".equals(event.getPropertyName()) || "PROVIDER_INFO_AVAILABLE".equals(event.getPropertyName())) {
            // Both events share one runnable, and the flag picks the header text.
            final boolean waiting = "PROVIDER_WAIT".equals(event.getPropertyName());
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The header changes only in provider mode; in service mode it keeps the
                    // provider's name.
                    if (headerView != null && provider == null) {
                        headerView.setText(waiting ? R.string.loading_data : R.string.providers);
                    }
                }
            });
        } else if ("PROVIDER_RELOAD".equals(event.getPropertyName()) && isCurrentFragment()) {
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (provider == null && headerView != null) {
                        loadProviders();
                    }
                }
            });
        }
    }

    /** Reads the providers from the receiver again. */
    @Override
    public void refresh() {
        // The reload is only queued here; this call does not touch the list.
        TaskManager.getInstance(mainActivity).addTask(new ProviderReloadTask("Prov", 4));
    }

    @Override
    public void onFinishAction() {
        // Either adapter can be null, since serviceAdapter exists only after a provider has been
        // opened.
        if (serviceAdapter != null) {
            serviceAdapter.clearSelection();
        }
        if (providerAdapter != null) {
            providerAdapter.clearSelection();
        }
    }

    @Override
    public String getTitle() {
        return mainActivity.getString(R.string.providers);
    }

    @Override
    public View getContentView() {
        return rootView;
    }

    @Override
    public EpgEvent getCurrentEvent() {
        // Null in provider mode.
        return provider;
    }

    @Override
    public List<EpgEvent> getEvents() {
        // Holds at most one event: the open provider.
        List<EpgEvent> events = new ArrayList<>();
        if (provider != null) {
            events.add(provider);
        }
        return events;
    }
}

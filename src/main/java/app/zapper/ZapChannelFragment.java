/*
 * Service list screen for zapping, placed under the ZAP_ALL fragment tag with the provider name
 * ZAPPER. A SERVICE_CLICKED event arriving while this fragment is current queues a ZapTask for
 * that service with TaskManager; every other event is passed to the parent class. onNoContent
 * stores the multi-select choice in ZapperFragment's static flags and swaps in a fresh
 * ZapChannelFragment, recording this one in history and on the back stack.
 */
package app.zapper;

import app.datepicker.DreamFragment;
import app.datepicker.ServiceListFragment;
import app.epg.AppController;
import app.main.MainActivity;
import app.model.ServiceItem;
import app.task.TaskManager;
import app.task.ZapTask;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.zenrotec.dreamepg.player.R;

import java.beans.PropertyChangeEvent;

public final class ZapChannelFragment extends ServiceListFragment {

    @Override
    public final DreamFragment getBaseFragment() {
        return new ZapperFragment();
    }

    @Override
    public final View getContentView() {
        return null;
    }

    @Override
    public final String getProviderName() {
        return "ZAPPER";
    }

    @Override
    public final String getTitle() {
        return DreamFragment.mainActivity.getString(R.string.actionbar_zap);
    }

    @Override
    public final void loadProviders() {
        super.loadProviders();
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return super.onCreateView(layoutInflater, viewGroup, bundle);
    }

    @Override
    public final void onNoContent(boolean multiSelect) {
        // The two flags are set to opposite values from multiSelect; ZapperFragment.setupPiconGrid
        // reads them to decide whether to hand off to this list again.
        ZapperFragment.hideStandby = !multiSelect;
        ZapperFragment.showBouquetOnly = multiSelect;

        FragmentTransaction transaction = DreamFragment.mainActivity.getFragmentManager().beginTransaction();

        ZapChannelFragment fragment = (ZapChannelFragment) DreamFragment.mainActivity.getFragmentManager().findFragmentByTag("ZAP_ALL");
        ZapChannelFragment fragment2 = new ZapChannelFragment();
        fragment2.multiSelect = multiSelect;

        DreamFragment.addToHistory(MainActivity.currentFragment, this);
        // The new fragment is made current before the transaction is committed, so it is
        // registered as current as soon as the replacement starts.
        MainActivity.currentFragment = fragment2;
        AppController.log("Fragment replace with: " + fragment2.toString(), false, false, false);

        transaction.replace(R.id.fragmentContainer, fragment2, "ZAP_ALL");
        transaction.addToBackStack(null);
        transaction.commit();
        DreamFragment.mainActivity.invalidateOptionsMenu();
    }

    @Override
    public final void propertyChange(PropertyChangeEvent propertyChangeEvent) {
        if ("SERVICE_CLICKED".equals(propertyChangeEvent.getPropertyName()) && isCurrentFragment()) {
            // The event's new value must be a ServiceItem; its serviceName forms the task label,
            // for example "Zap to " followed by the channel name.
            TaskManager.getInstance(DreamFragment.mainActivity).addTask(new ZapTask("Zap to " + ((ServiceItem) propertyChangeEvent.getNewValue()).serviceName, 2, (ServiceItem) propertyChangeEvent.getNewValue(), true));
        } else {
            super.propertyChange(propertyChangeEvent);
        }
    }
}

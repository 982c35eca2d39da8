/*
 * Base for non-selectable service list screens that open a bouquet in the fragment returned by
 * getBaseFragment. replaceWith updates the navigation history and MainActivity.currentFragment,
 * then commits the replacement with a back stack entry. It also clears the initialized and
 * position flags of BouquetPagerFragment and ZapperFragment; a null bouquet goes to the subclass's
 * onNoContent instead.
 */
package app.datepicker;

import android.app.FragmentManager;
import android.app.FragmentTransaction;

import app.bouquet.ProviderAllFragment;
import app.epg.AppController;
import app.main.MainActivity;
import app.model.ServiceList;

import de.zenrotec.dreamepg.player.R;

import app.livetv.BouquetPagerFragment;
import app.zapper.ZapperFragment;

public abstract class ServiceListFragment extends ProviderAllFragment {
	@Override
	public final boolean isSelectable() {
		return false;
	}
	
	@Override
	public final int getItemLayout() {
		return R.layout.listitem_service;
	}
	
	@Override
	public final void refresh() {
		// Refreshing only posts REFRESH_FINISHED, tagged with this class name, through
		// AppController.saveLocations.
		AppController.getInstance(DreamFragment.mainActivity).saveLocations(this.getClass().toString(), "REFRESH_FINISHED");
	}
	

	public final void replaceWith(ServiceList pBouquet, boolean force) {
		if (pBouquet != null) {
			FragmentManager fragmentManager = DreamFragment.mainActivity.getFragmentManager();		
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			DreamFragment r = getBaseFragment();
			
			r.setActiveBouquet(pBouquet);
			
			// History is recorded before currentFragment is reassigned, so it stores the fragment
			// being left.
			DreamFragment.addToHistory(MainActivity.currentFragment, this);
    	
	    	MainActivity.currentFragment = r;
	    	
			AppController.log("Fragment replace with: " + r.toString(), false, false, false);
	    	fragmentTransaction.replace(R.id.fragmentContainer, r, getProviderName());
	    	fragmentTransaction.addToBackStack(null);
	    	fragmentTransaction.commit();
	    	
	    	DreamFragment.mainActivity.invalidateOptionsMenu();
	    	
	    	// Cleared so both screens initialise again and do not restore an old position for the
	    	// new bouquet.
	    	BouquetPagerFragment.initialized = false;
	    	BouquetPagerFragment.positionRestored = false;
	    	ZapperFragment.initialized = false;
	    	ZapperFragment.positionRestored = false;
		} else {
			onNoContent(force);
		}
	}

	public abstract void onNoContent(boolean force);
}

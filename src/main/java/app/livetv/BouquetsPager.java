/*
 * Shows one pager page per bouquet held by AppController, each page a ListView backed by an
 * EpgNowNextAdapter of now/next events. The selected page index lives in a static field shared by
 * every instance, and setPosition, getCurrentPage, setRefreshing and propertyChange all read it.
 * The pager registers as a property listener so an "EVENTLIST_NOW_NEXT" event for the visible
 * bouquet reloads that page's cursor and "VIEWSETTINGS_CHANGED" reloads the current page. reset
 * keeps the page count equal to the bouquet list size.
 */
package app.livetv;

import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import app.epg.AppController;
import app.epg.list.BaseEPGPagerAdapter;
import app.epg.list.EventCursorAdapter;
import app.epg.now.EpgNowFragment;
import app.main.MainActivity;
import app.model.ServiceList;
import app.task.EpgUpdateTask;
import app.task.TaskManager;

import de.zenrotec.dreamepg.player.R;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Date;
import java.util.List;

public final class BouquetsPager extends BaseEPGPagerAdapter implements PropertyChangeListener {

	/**
	 * Static, so the last selected page outlives a pager instance and seeds the base constructor;
	 * bindPage treats -1 as "load every page".
	 */
	public static int selectedPosition = 0;

	public final BouquetPagerFragment liveFragment;

	public BouquetsPager(final MainActivity a, final BouquetPagerFragment tvBouquetsFragment) {
		super(a, tvBouquetsFragment, selectedPosition);
		this.liveFragment = tvBouquetsFragment;
		// Runs after liveFragment is assigned because reset reads the bouquets through that
		// fragment's activity.
		reset();
		// Without this registration propertyChange is never called.
		AppController.getInstance(a).addListener(this);
	}

	@Override
	public final void setPosition(final int position) {
		// Keeps the base class index and the static selection in step.
		this.currentIndex = position;
		selectedPosition = position;
	}

	@Override
	public final int getCurrentPage() {
		return selectedPosition;
	}

	@Override
	public final int getLoadingViewId() {
		return R.id.textViewEPGNowLoading;
	}

	@Override
	public final int getPageViewId() {
		return R.id.ListViewBouquets;
	}

	@Override
	public final boolean isPreloadEnabled() {
		return false;
	}

	@Override
	public final int getLayoutId() {
		return R.layout.fragment_livetv_view;
	}

	@Override
	public final boolean isEnabled() {
		// The current page's adapter must be an EventCursorAdapter; an empty visible page forces
		// enabled, otherwise the base class decides.
		final EventCursorAdapter fragment = (EventCursorAdapter) getCurrentPageFragment();
		if (fragment != null && fragment.getCount() == 0) {
			return true;
		} else {
			return super.isEnabled();
		}
	}

	@Override
	public final void setRefreshing(final boolean refreshing) {

		// The page is always reloaded; update tasks are queued only when refreshing is true.
		loadCurrent(refreshing, false);

		if (refreshing) {

			AppController.log("Refresh force", false, false, false);
			final List<ServiceList> bouquets2 = AppController.getInstance(this.activity).getBouquets();
			for (final ServiceList bouquet : bouquets2) {
				// A bouquet is matched to the visible page by name, and only when needsRefresh
				// allows it for that index.
				if (bouquet.bouquetName.equals(getPageTitle(selectedPosition)) && liveFragment.needsRefresh(selectedPosition)) {
					// The time is keyed by page index, not by bouquet name.
					BouquetPagerFragment.lastUpdateTimes.put(selectedPosition, new Date().getTime());
					TaskManager.getInstance(this.activity).addTask(
							new EpgUpdateTask("Event update bq " + bouquet.bouquetName, bouquet));
				}
			}
		}

		// Runs whether or not refreshing was requested.
		AppController.getInstance(this.activity).saveLocations(BouquetPagerFragment.class.toString(), "REFRESH_FINISHED");
	}

	@Override
	public final CharSequence getPageTitle(final int position) {
		// Falls back to "" when there are no bouquets or the index is past the end, e.g. position
		// 3 with 3 bouquets; name matching elsewhere relies on this.
		if (AppController.getInstance(this.liveFragment.getActivity()).getBouquets() != null
				&& AppController.getInstance(this.liveFragment.getActivity()).getBouquets().size() > position) {
			return AppController.getInstance(this.liveFragment.getActivity()).getBouquets().get(position).bouquetName;
		} else {
			return "";
		}
	}

	@Override
	public final void propertyChange(final PropertyChangeEvent evt) {
		if ("EVENTLIST_NOW_NEXT".equals(evt.getPropertyName())) {
			// Refresh cursor if update is about currently shown page

			if (!isFragmentClass(BouquetPagerFragment.class.getName())) {
				return;
			}
			AppController.log("DEBUG: BouqetsPager: Update received", false, false, false);
			// The instanceof check also covers null, so events with another payload are ignored.
			if (evt.getNewValue() != null && evt.getNewValue() instanceof ServiceList) {

				final ServiceList bouquet = (ServiceList) evt.getNewValue();

				if (bouquet.bouquetName.equals(getPageTitle(selectedPosition))) {

					AppController.log("DEBUG: Refresh cursor: " + bouquet.bouquetName, false, false, false);

					if (getCurrentPageFragment() != null) {
						// Restarts the adapter's background cursor query.
						getCurrentPageFragment().setRowPosition(selectedPosition);
					} else {
						AppController.log("DEBUG: Skipping refresh cursor for page index " + selectedPosition, false,
								false, false);

						// No adapter exists for the page yet, so only the page is reloaded and no
						// update task is queued.
						setRefreshing(false);
					}
				}
			}
		} else if ("VIEWSETTINGS_CHANGED".equals(evt.getPropertyName())) {

			if (isFragmentClass(BouquetPagerFragment.class.getName())) {
				loadCurrent(true, true);

			}
		}
	}

	@Override
	public final void reset() {
		// Both operands are always evaluated
		if (this.liveFragment != null & AppController.getInstance(this.liveFragment.getActivity()).getBouquets() != null) {
			final int size = AppController.getInstance(this.liveFragment.getActivity()).getBouquets().size();
			// Notifies only when the size changed, e.g. 5 bouquets becoming 6.
			if (size != count) {
				count = size;
				notifyDataSetChanged();
			}
		}
	}

	@Override
	public final void loadPage(int position) {
	}


	@Override
	public final void bindPage(final View layout, boolean nextCursor, int position, boolean prevCursor) {

		final EpgNowNextAdapter ca;
		// Null when the index has no bouquet, in which case only the FAB is set up.
		final ServiceList bouquet = (AppController.getInstance(this.liveFragment.getActivity()).getBouquets() != null
				&& AppController.getInstance(this.liveFragment.getActivity()).getBouquets().size() > position ? AppController.getInstance(this.liveFragment.getActivity()).getBouquets().get(position) : null);
		if (bouquet != null) {

			// Get a cursor to query events for each bouquet
			final String[] aliasArray = {};
			// Empty mappings, because EpgNowNextAdapter.bindView fills every row itself.
			final int[] mappedList = {};
			// The last argument starts loading at once only for the selected page, or for every
			// page when the selection is -1.
			ca = new EpgNowNextAdapter(this.activity, aliasArray, mappedList, this.activity, this.liveFragment,
					(ListView) layout, bouquet,
					getLoadingView(position), BouquetsPager.selectedPosition == position || BouquetsPager.selectedPosition == -1);
			// Registers the adapter with the base pager under this page index.
			addPage(ca, position);



			final ListView listView = (ListView) layout;

			// View binder
			listView.setAdapter(ca);
			
			// Both callbacks are empty.
			listView.setOnScrollListener(new AbsListView.OnScrollListener() {

				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {

				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					
				}
			});

		}

		// Setup epg list
		setupFab(layout, this.pager);
	}

}

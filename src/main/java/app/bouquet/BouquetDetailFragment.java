/*
 * Shows the services of one bouquet and lets the user open the bouquet editor from it.
 * onCreateView registers the fragment with AppController, inflates the layout into rootView and
 * wires the floating button to showEditor. refreshView must run after onCreateView because it
 * reads views from rootView; it builds a fresh BouquetDetailAdapter for the current ServiceList
 * and queues a BouquetUpdateTask. propertyChange then reacts to AppController events by resetting
 * or saving the list position. getEvents and getCurrentEvent use the adapter's state and fall back
 * to the superclass when the adapter has none.
 */
package app.bouquet;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import de.zenrotec.dreamepg.player.R;

import java.beans.PropertyChangeEvent;
import java.util.List;

import app.data.EventDetailFragment;
import app.datepicker.DreamFragment;
import app.dialog.AddMarkerDialog;
import app.epg.AppController;
import app.epg.list.EventCursorAdapter;
import app.main.MainActivity;
import app.model.EpgEvent;
import app.model.ServiceList;
import app.task.BouquetUpdateTask;
import app.task.TaskManager;

/**
 * A fragment showing the services of a single bouquet.
 */
public final class BouquetDetailFragment extends EventDetailFragment {

	/**
	 * Set by refreshView from the current event; showEditor and showMarkerDialog read it, so they
	 * expect refreshView to have run.
	 */
	public ServiceList bouquet;

	public View rootView;
	/**
	 * Stays null until refreshView finds a ServiceList, which is why the overrides below check it
	 * before use.
	 */
	public BouquetDetailAdapter detailAdapter;

	public BouquetDetailFragment() {
	}

	@Override
	public final int getLayoutId() {
		return R.layout.fragment_bouquet_detail;
	}

	@Override
	public final List<EpgEvent> getEvents() {
		// Adapter items are used only when the list exists and is non-empty; a missing or empty
		// list falls back to the superclass events.
		if (this.detailAdapter != null && this.detailAdapter.getAllItems() != null &&
				this.detailAdapter.getAllItems().size() > 0) {
			return this.detailAdapter.getAllItems();
		}
		return super.getEvents();
	}

	@Override
	public final EpgEvent getCurrentEvent() {
		// A selection made in the adapter takes precedence over the superclass's current event.
		if (this.detailAdapter != null && this.detailAdapter.selectedEvent != null) {
			return this.detailAdapter.selectedEvent;
		}
		return super.getCurrentEvent();
	}

	@Override
	public final String getTitle() {
		return this.getCurrentEvent().getBouquetName();
	}

	@Override
	public final void onFinishAction() {
		// Clears the adapter's own selection before the superclass runs its finish handling.
		if (this.detailAdapter != null) {
			this.detailAdapter.clearSelection();
		}
		super.onFinishAction();
	}

	@Override
	public final void refreshView() {
		// Only a ServiceList triggers a rebuild; for any other current event the previous bouquet
		// and adapter stay as they were.
		if (this.getCurrentEvent() instanceof ServiceList) {
			this.bouquet = (ServiceList) this.getCurrentEvent();
			final ListView listViewEpgService = (ListView) this.rootView.findViewById(R.id.ListViewBouquetDetail);
			// Each refresh replaces the adapter, so earlier adapter state such as its selection is
			// dropped; the empty-state text view and pageHost go to the new adapter.
			this.detailAdapter = new BouquetDetailAdapter(this.getActivity(), new String[0], new int[0], this
					.getActivity(), this, listViewEpgService, (ServiceList) this.getCurrentEvent(), (TextView)
					this.rootView.findViewById(R.id.textViewBouquetEmpty), this.pageHost);
			listViewEpgService.setAdapter(this.detailAdapter);
			final TaskManager taskManager = TaskManager.getInstance(DreamFragment.mainActivity);
			// The name is appended with no separator, so a bouquet named "Movies" gives the task
			// title "BQ UpdateMovies".
			final StringBuilder title = new StringBuilder("BQ Update");
			title.append(this.bouquet.bouquetName);
			taskManager.addTask(new BouquetUpdateTask(
					title.toString(), this.bouquet));
		}
	}

	@Override
	public final View onCreateView(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final Bundle savedInstanceState) {
		// Registering here is what routes AppController events to propertyChange below.
		AppController.getInstance(DreamFragment.mainActivity).addListener(this);
		((FloatingActionButton) (this.rootView = layoutInflater.inflate(R.layout.fragment_bouquet_detail, viewGroup, false)).findViewById(R.id
				.fab_detail)).setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(final View view) {
				BouquetDetailFragment.this.showEditor();
			}
		});
		return this.rootView;
	}

	@Override
	public final void onViewCreated(View view, Bundle savedInstanceState) {

	}

	@Override
	public final void propertyChange(final PropertyChangeEvent propertyChangeEvent) {
		// The superclass handles every event before the bouquet-specific cases.
		super.propertyChange(propertyChangeEvent);
		if ("BOUQUET_SERVICE_LIST_CHANGED".equals(propertyChangeEvent.getPropertyName())) {
			final BouquetDetailAdapter detailAdapter = this.detailAdapter;
			if (detailAdapter != null) {
				detailAdapter.setRowPosition(0);
			}
		} else if ("BOUQUET_SERVICE_LIST_SCROLL_DOWN".equals(propertyChangeEvent.getPropertyName()) && this.detailAdapter != null) {
			// The event's new value must be an Integer; the stored position is that value plus the
			// row count, e.g. 3 with 40 rows stores 43, keyed by list id and bouquet.
			final int id = ((ListView) this.detailAdapter.listView).getId();
			final int count = ((ListView) this.detailAdapter.listView).getCount();
			DreamFragment.putPosition(id, ((Integer) propertyChangeEvent.getNewValue()).intValue() + count, this.detailAdapter.currentBouquet);
		} else if ("BOUQUET_DATA_AVAILABLE".equals(propertyChangeEvent.getPropertyName()) && this.detailAdapter != null) {
			final EventCursorAdapter adapter = this.detailAdapter;
			// The current scroll position is saved for this bouquet before the row position is
			// reset to 0, so it can be restored later.
			DreamFragment.saveViewPosition((ListView) adapter.listView, adapter.currentBouquet);
			this.detailAdapter.setRowPosition(0);
		}
	}

	public final void showMarkerDialog() {
		final FragmentManager fragmentManager = this.getFragmentManager();
		final AddMarkerDialog addMarkerDialog = new AddMarkerDialog();
		try {
			addMarkerDialog.bouquet = this.bouquet;
			// A null adapter or list lands in the outer catch, which logs and skips showing the
			// dialog.
			final int firstVisiblePosition = ((ListView) this.detailAdapter.listView).getFirstVisiblePosition();
			if (firstVisiblePosition >= 0) {
				try {
					// Reading the first visible row is optional: if it fails, the inner catch
					// leaves service unset and the dialog still opens.
					final Cursor cursor = (Cursor) this.detailAdapter.getItem(firstVisiblePosition);
					if (!cursor.isAfterLast()) {
						// Only the service reference column of that row is passed to the dialog.
						addMarkerDialog.service = cursor.getString(cursor.getColumnIndex("serviceref"));
					}
				} catch (Exception ex) {
				}
			}
			addMarkerDialog.show(fragmentManager, "fragment_add_marker_dialog");
		} catch (Exception ex2) {
			AppController.log("Exception in FragmenBouquetDetail", false, false, false);
		}
	}

	public final void showEditor() {
		try {
			final FragmentTransaction beginTransaction = DreamFragment.mainActivity.getFragmentManager().beginTransaction();
			final ProviderAllFragment tabHostedFragment = (ProviderAllFragment) DreamFragment.mainActivity.getFragmentManager().findFragmentByTag("FRAGMENT_BOUQUET_ADDSERVICE");
			// A new editor is built on every call; it edits the same bouquet, and its multi-select
			// setting follows the bouquet's radio flag.
			final ProviderAllFragment bouquetAddServiceFragment = new ProviderAllFragment();
			bouquetAddServiceFragment.setActiveBouquet(this.bouquet);
			bouquetAddServiceFragment.multiSelect = this.bouquet.radio;
			// Clears the selection before leaving this screen.
			this.onFinishAction();
			// This fragment goes into the history before the editor becomes the current fragment,
			// so the history points back here.
			DreamFragment.addToHistory(MainActivity.currentFragment, this);
			MainActivity.currentFragment = bouquetAddServiceFragment;
			AppController.log("Fragment replace with: " + bouquetAddServiceFragment.toString(), false, false, false);
			// The editor replaces the main container under the tag it is looked up by, and the
			// back stack entry lets back navigation return.
			beginTransaction.replace(R.id.fragmentContainer, bouquetAddServiceFragment, "FRAGMENT_BOUQUET_ADDSERVICE");
			beginTransaction.addToBackStack(null);
			beginTransaction.commit();
			// The action bar is only adjusted when the host is an AppCompatActivity.
			if (DreamFragment.mainActivity instanceof AppCompatActivity) {
				DreamFragment.mainActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
				DreamFragment.mainActivity.getSupportActionBar().setDisplayShowHomeEnabled(false);
				DreamFragment.mainActivity.invalidateOptionsMenu();
				DreamFragment.mainActivity.getSupportActionBar().setTitle(bouquetAddServiceFragment.getTitle());
				// Collapse the detail pane of the two-pane layout
				if (DreamFragment.mainActivity.findViewById(R.id.fragmentDetail) != null) {
					final FrameLayout frameLayout = (FrameLayout) DreamFragment.mainActivity.findViewById(R.id.fragmentDetail);
					if (frameLayout != null) {
						// Zero width and height collapse the detail pane; the separator is hidden
						// and the busy flag cleared only when that pane exists.
						frameLayout.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
						if (DreamFragment.mainActivity.findViewById(R.id.separatorview) != null) {
							DreamFragment.mainActivity.findViewById(R.id.separatorview).setVisibility(View.GONE);
						}
						MainActivity.busy = false;
					}
				}
			}
		} catch (Exception ex) {
			// Any failure is only logged; steps already done, such as the history change or
			// commit, are not undone.
			AppController.log("ERROR: FragmentBouquetDetail.showEditor", false, false, false);
		}
	}

}

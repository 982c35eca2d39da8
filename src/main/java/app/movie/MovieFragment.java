/*
 * Movie browser screen built on a ViewPager. Page 0 is the trash, page 1 shows all recordings, and
 * later pages are recording locations; navigation to a location uses its id plus two as the page.
 * The folder icon or a breadcrumb replaces the top bar with a collapsible location tree rebuilt
 * from LocationTreeHelper data, and picking a location there moves the pager and hides the tree
 * again. The static selectedPage and sortOrder carry the chosen page and sort across fragment
 * instances. AppController property events toggle tree nodes, reload locations or rebuild the
 * whole pager, with view work posted to the UI thread.
 */
package app.movie;

import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import app.adapters.LocationTreeHelper;
import app.autotimer.AutoTimerEditFragment;
import app.datepicker.DreamFragment;
import app.dialog.RecordingPathDialog;
import app.epg.AppController;
import app.main.Preferences;
import app.model.EpgEvent;
import app.model.LocationNode;
import app.timers.NavigationRequest;

import com.github.johnkil.print.PrintConfig;
import com.github.johnkil.print.PrintView;
import com.unnamed.b.atv.model.TreeNode;
import com.unnamed.b.atv.view.AndroidTreeView;

import de.zenrotec.dreamepg.player.R;
import de.zenrotec.dreamepg.treeview.IconTreeItemHolder;
import de.zenrotec.dreamepg.ui.CustomTitlePageIndicator;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.List;

public final class MovieFragment extends DreamFragment implements PropertyChangeListener
{

	/**
	 * Handles taps in the location tree only while it is shown. An expandable entry toggles open
	 * or closed and the tree is resized. Any other entry moves the pager to page typeId + 2 and
	 * closes the tree.
	 */
	public final TreeNode.TreeNodeClickListener nodeClickListener  = new TreeNode.TreeNodeClickListener()
	{
		@Override 
		public void onClick(TreeNode node, Object value)
		{
			IconTreeItemHolder.IconTreeItem item = (IconTreeItemHolder.IconTreeItem) value;
			if (treeVisible)
			{
				if (item.expandable)
				{
					if (item.node.isExpanded())
						treeView.collapseNode(item.node);
					else
						locationTree.expandMatching(treeView, item.node, false);
					adjustTreeHeight();
				}
				else
				{
					// Example: typeId 3 maps to page 5. If the pager already shows page 5, nothing
					// is reselected and only the tree closes.
					if (viewPager.getCurrentItem() != item.typeId + 2)
					{
						selectedPage = item.typeId + 2;
						viewPager.setCurrentItem(selectedPage);
						pagerAdapter.setCurrentItem(selectedPage, false);
					}

					hideTree();
				}
			}
		}
	};

	/**
	 * Set as the tree's default long-click listener, so every long press on a node is consumed.
	 */
	public final ConsumeLongClickListener longClickListener = new ConsumeLongClickListener();

	/**
	 * Static so the chosen sort outlives a fragment instance. The value -1 means not yet loaded,
	 * and onCreateView then reads it from the movie_sort preference.
	 */
	public static int sortOrder = -1;

	/**
	 * Static index shared by all instances: 0 is trash, 1 is all, and 2 and up are locations.
	 */
	public static int selectedPage = 2; // Default page
	/**
	 * When true at view creation, onViewCreated clears it and opens the detail view for
	 * pendingItem if that is not null.
	 */
	public static boolean pendingRefresh = false;
	public static EpgEvent pendingItem;

	public boolean treeVisible = false;
	/**
	 * Set to null by showLocationTree when no location data is loaded. adjustTreeHeight reads its
	 * children only while treeVisible is true.
	 */
	public TreeNode rootNode;
	/**
	 * Node of the location whose id matched the selected id during buildTreeNode. showLocationTree
	 * expands its parents so that node is visible.
	 */
	public TreeNode selectedNode;
	public AndroidTreeView treeView;

	public LocationTreeHelper locationTree;

	public ViewPager viewPager;
	public View rootView;

	public String filesLabel;
	public String fileLabel;

	/**
	 * Raw map from a boxed page index to that page's last auto-refresh time in epoch milliseconds,
	 * kept per fragment instance.
	 */
	public final HashMap refreshTimes = new HashMap();

	public MoviePagerAdapter pagerAdapter = null;

	public MovieFragment()
	{
	}

	/**
	 * Static, so click handlers pass the fragment in. It does nothing while the tree is already
	 * showing; otherwise it rebuilds the whole tree, so it reflects the current location list.
	 */
	public static void showLocationTree(MovieFragment fragment)
	{
		if (!fragment.treeVisible)
		{
			int page = selectedPage;
			TreeNode root = null;
			LocationNode currentLocation;

			// Pages 0 (trash) and 1 (all) have no location, locations start at page 2
			if (page != 0 && page != 1)
			{
				LocationTreeHelper helper = fragment.locationTree;
				page -= 2;
				// On a location page, the pager index minus two is used as a position in the
				// helper's list, and the node with that name is looked up. For example, page 4
				// reads position 2.
				currentLocation = LocationTreeHelper.findNodeByName(helper.getLocationAtPosition(page), helper.locations);
			}
			else
				currentLocation = null;

			// Falls back to 0 on the trash and all pages, so only a location with id 0 could then
			// be marked selected.
			int selectedId = currentLocation != null ? currentLocation.id : 0;

			// Without loaded locations nothing is built and root stays null, so the tree is not
			// shown.
			if (fragment.locationTree.locations != null)
			{
				// The old root is removed and the container emptied first, so repeated opens don't
				// stack tree views.
				AndroidTreeView oldTreeView = fragment.treeView;
				if (oldTreeView != null)
				{
					TreeNode oldRoot = fragment.rootNode;
					if (oldRoot != null)
						oldTreeView.removeNode(oldRoot);

					((RelativeLayout) fragment.rootView.findViewById(R.id.treecontainer)).removeAllViews();
				}

				View container = fragment.rootView.findViewById(R.id.treecontainer);
				fragment.rootNode = TreeNode.root();

				// The movie directory is shown under the translated default label instead of its
				// raw name.
				String topName = AppController.getInstance(mainActivity).getMovieDir(true);
				String topNameTrans = mainActivity.getString(R.string.location_default);

				// Top-level calls pass true for updateNavigation, and selectedId goes into the
				// parameter buildTreeNode calls typeId.
				for (LocationNode location : fragment.locationTree.locations)
					fragment.buildTreeNode(location, fragment.rootNode, container, topName, topNameTrans, true, selectedId);

				fragment.treeView = new AndroidTreeView(fragment.getActivity(), fragment.rootNode);
				fragment.treeView.setDefaultAnimation(false);
				fragment.treeView.setDefaultContainerStyle(R.style.TreeNodeStyleCustom);
				fragment.treeView.setDefaultViewHolder(IconTreeItemHolder.class);
				fragment.treeView.setDefaultNodeClickListener(fragment.nodeClickListener);
				fragment.treeView.setDefaultNodeLongClickListener(fragment.longClickListener);
				// With auto toggle off, a tap expands or collapses only through nodeClickListener.
				fragment.treeView.setUseAutoToggle(false);

				View treeContent = fragment.treeView.getView();
				((RelativeLayout) fragment.rootView.findViewById(R.id.treecontainer)).addView(treeContent);

				root = fragment.rootNode;
			}

			fragment.rootNode = root;

			if (root != null)
			{
				TreeNode selected = fragment.selectedNode;
				// Expanding the path to the selected node happens before the height is measured,
				// so its rows are counted.
				if (selected != null)
					LocationTreeHelper.expandParents(fragment.treeView, selected);

				// Must be set before adjustTreeHeight, which does nothing while the tree is
				// hidden.
				fragment.treeVisible = true;
				fragment.adjustTreeHeight();

				fragment.rootView.findViewById(R.id.topcontainer).setVisibility(View.GONE);
				fragment.rootView.findViewById(R.id.treenavigation).setVisibility(View.VISIBLE);
				fragment.rootView.findViewById(R.id.treecontainer).setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Stores the position as the static sortOrder, which getDefaultPageIndex returns. If the
	 * current page fragment is a MovieAdapter whose own sortOrder differs, it scrolls that page to
	 * the position and asks the adapter to update its pages.
	 */
	@Override
	public void onPageChanged(int position)
	{
		sortOrder = position;
		
		if (pagerAdapter.getCurrentPageFragment() != null && (pagerAdapter.getCurrentPageFragment() instanceof MovieAdapter))
			if (MovieAdapter.sortOrder != position)
			{
				pagerAdapter.getCurrentPageFragment().setScrollPosition(position);
				pagerAdapter.updatePages(false);
			}
	}
	
	/**
	 * Adds one tree node for locationNode under parent, then recurses into its children. typeId
	 * carries the selected location id. The child whose subtree holds that id is built first, and
	 * the matching node gets the selected icon and is stored in selectedNode. A support folder
	 * keeps its own icon even when selected.
	 */
	public void buildTreeNode(LocationNode locationNode, TreeNode parent, View view, String topName, String topNameTrans, boolean updateNavigation, int typeId)
	{
		String nodeName = locationNode.getName();

		// The movie directory gets the translated default label. Top-level nodes use the raw name
		// field and nested nodes use getName().
		if (topName.equals(locationNode.name))
			nodeName = topNameTrans;
		else if (updateNavigation)
			nodeName = locationNode.name;

		int childNodes = R.string.ic_folder;
		
		LocationNode expandedNode = null;
			
		// If several children contain the selected id, the last one wins.
		for (LocationNode childNode : locationNode.children)
			if (hasItemWithType(childNode, typeId))
				expandedNode = childNode;
		
		if (locationNode.id == typeId)
			childNodes = R.string.ic_folder_sel;	
		
		if (locationNode.supportFolder)
			childNodes = R.string.ic_support_folder;	

		final IconTreeItemHolder.IconTreeItem treeItem = new IconTreeItemHolder.IconTreeItem(childNodes, nodeName, locationNode.id, locationNode.supportFolder);
		TreeNode childNode1 = new TreeNode(treeItem);
		// The item keeps its own node so click handlers can expand or collapse it.
		treeItem.node = childNode1;
		parent.addChildren(childNode1);

		// Example: with children A (id 3) and B (id 5, which has a child with id 7) and selected
		// id 7, B is added first and then A, so the selected branch is on top.
		if (expandedNode != null)
			buildTreeNode(expandedNode, childNode1, view, topName, topNameTrans, false, typeId);

		// By the equals contract nothing equals null, so every child is built when no subtree
		// holds the selected id.
		for (LocationNode childNode : locationNode.children)
			if (!childNode.equals(expandedNode))
				buildTreeNode(childNode, childNode1, view, topName, topNameTrans, false, typeId);

		// Set only on a match, so with no match it keeps whatever value it already had.
		if (locationNode.id == typeId)
			selectedNode = childNode1;
	}

	@Override
	public String getTitle()
	{
		return mainActivity.getString(R.string.movies);
	}

	/**
	 * Restores the top bar and shrinks the tree container back to one 40 dp row. It does nothing
	 * when the tree is already hidden.
	 */
	public void hideTree()
	{
		if (treeVisible)
		{
			rootView.findViewById(R.id.treecontainer).getLayoutParams().height = AppController.dpToPx(40);
			rootView.findViewById(R.id.topcontainer).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.treenavigation).setVisibility(View.GONE);
			rootView.findViewById(R.id.treecontainer).setVisibility(View.GONE);
			treeVisible = false;
		}
	}

	/**
	 * Depth-first search for id type in node and all its descendants. It returns false only after
	 * the whole subtree is checked.
	 */
	public boolean hasItemWithType(LocationNode node, int type)
	{
		for (LocationNode childNode : node.children)
		{
			if (childNode.id == type)
				return true;
			if (hasItemWithType(childNode, type))
				return true;
		}

		if (node.id == type)
			return true;

		return false;
	}

	/**
	 * Counts the rows the tree currently shows: each node in the list, plus the children of every
	 * expanded node, recursively. Example: three top nodes, one expanded with two collapsed
	 * children, gives 3 + 2 = 5.
	 */
	public int countExpandedNodes(List<TreeNode> nodes)
	{
		int num = nodes.size();

		for (TreeNode node : nodes)
		{

			if (node.isExpanded())
				num += countExpandedNodes(node.getChildren());
		}

		return num;
	}

	/**
	 * Replaces the breadcrumb bar with one white label per '>'-separated segment, with an arrow
	 * icon before every label but the first. The last label opens the location tree. An earlier
	 * label climbs the location hierarchy from fullPath and jumps to that ancestor's page.
	 */
	public void buildFolderBreadcrumbs(String value, final String fullPath)
	{
		String[] values = value.split(">");
		
		LinearLayout container = rootView.findViewById(R.id.folderContainer);
		
		final int count = values.length;
		
		container.removeAllViews();
				
		int i = 0;
		for (String str : values)
		{					
				if (i > 0)
				{
					int padding = AppController.dpToPx(4);
					
					PrintView print = new PrintView(mainActivity);
					print.setPadding(padding, 4, padding, 0);
					print.setIconFont("fonts/material-icon-font.ttf");
					print.setIconTextRes(R.string.ic_arrow_right);
					print.setIconColor(getResources().getColor(android.R.color.white));
					print.setIconSizeDp(20);
					container.addView(print);							
				}			
			
				TextView label = new TextView(mainActivity);
				
				label.setText(str);
				
				label.setTextColor(getResources().getColor(android.R.color.white));
				label.setMaxLines(1);
				label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
				
				// The last crumb is bold only when there is more than one.
				if (i == count - 1)
				{
					if (count > 1)
						label.setTypeface(null, Typeface.BOLD);
					label.setOnClickListener(
							new OnClickListener()
							{								
								@Override
								public void onClick(View v)
								{
									showLocationTree(MovieFragment.this);
								}
							});					
				}
				else
				{
					// Copied into a final local so each click handler keeps its own label index.
					final int j = i;
					label.setOnClickListener(
							new OnClickListener()
							{								
								@Override
								public void onClick(View v)
								{
									LocationNode childNode = null;
									
									childNode = LocationTreeHelper.findParentByName(fullPath, null, locationTree.locations);
									
									// The first lookup gives fullPath's parent, and the loop
									// climbs count - j - 2 more levels. Example: with 3 crumbs,
									// label 0 ends two levels up and label 1 one level up, so
									// label j lands count - 1 - j levels above.
									for (int k = count - j - 2; k > 0; k--)
										if (childNode != null)
											childNode = LocationTreeHelper.findParentByName(childNode.name, null, locationTree.locations);													
									
									// If any lookup returned null, the tree opens instead of
									// switching pages.
									if (childNode != null)
									{
										selectedPage = childNode.id + 2;
										viewPager.setCurrentItem(selectedPage);
										pagerAdapter.setCurrentItem(selectedPage, false);
									}
									else
										showLocationTree(MovieFragment.this);
								}
							});											
				}
	
			container.addView(label);
			i++;
		}
		
		final HorizontalScrollView scrollView = rootView.findViewById(R.id.horizontalScrollViewButtons);
		
		// Deferred with post so the scroll runs after the new labels are laid out, keeping the
		// last crumb in view.
		scrollView.post(new ScrollToEndRunnable(scrollView));
	}
	
	/**
	 * Gives the tree container one 40 dp row per visible row, capped at two thirds of the content
	 * height (never below 100 px) and rounded down to whole rows.
	 */
	public void adjustTreeHeight()
	{			
		if (treeVisible)
		{		
			int middle = (int) ((double) AppController.getInstance(mainActivity).getContentHeight() / 1.5);
			
			if (middle < 100)
				middle = 100;
									
			int height = countExpandedNodes(rootNode.getChildren()) * AppController.dpToPx(40);
						
			if (height < middle)
				rootView.findViewById(R.id.treecontainer).getLayoutParams().height = height;
			else //Round down to 40 dp
			{
				// Example: a content height of 1200 px gives a cap of 800. At 80 px per row, 12
				// rows (960 px) exceed the cap, so 800 / 80 = 10 rows and the container gets 800
				// px.
				int count = middle / AppController.dpToPx(40);
		
				rootView.findViewById(R.id.treecontainer).getLayoutParams().height = count * AppController.dpToPx(40);
			}				
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Inflate the layout for this fragment
		treeVisible = false;
		rootView = inflater.inflate(R.layout.fragment_movie, container, false);

		filesLabel = mainActivity.getString(R.string.files);
		fileLabel = mainActivity.getString(R.string.file);
				
		// If the icon font setup fails, the error is logged and the view is still created.
		try
		{
			PrintConfig.initDefault(mainActivity.getAssets(), "fonts/material-icon-font.ttf");
		}
		catch (Exception e)
		{
			AppController.logException("Exception", e);
		}

		setPageIndicator((CustomTitlePageIndicator) rootView.findViewById(R.id.titles_movie));
		
		// Only the first view creation in the process reads the preference, and later ones keep
		// the static value. A non-numeric value falls back to 3.
		if (sortOrder == -1)
			try
			{
				sortOrder = Integer.parseInt(Preferences.init(mainActivity).getString2("movie_sort", "3"));
			}
			catch (Exception e)
			{
				sortOrder = 3;
			}

		viewPager = (ViewPager) rootView.findViewById(R.id.viewpager_movie);

		pagerAdapter = new MoviePagerAdapter(mainActivity, this);
		// The adapter and the pager both get the static selectedPage, so a recreated view reopens
		// the last page.
		pagerAdapter.setCurrentItem(selectedPage, false);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setCurrentItem(selectedPage);
		pageIndicator.setViewPager(viewPager);
		
		rootView.findViewById(R.id.icon_folder).setOnClickListener(
		new OnClickListener()
		{			
			@Override
			public void onClick(View v)
			{
				showLocationTree(MovieFragment.this);
			}
		});
				
		pageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{

			@Override
			public void onPageSelected(int position)
			{
				// Swipes update the static page, so the next view creation or tree build starts
				// from it.
				selectedPage = position;
				
				// Queued on every page change, as on view creation and on MOVIES_COUNT_REFRESHED.
				mainActivity.runOnUiThread(new ChannelLongClickListener(MovieFragment.this));

				pagerAdapter.setCurrentItem(position, true);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2)
			{
			}

			@Override
			public void onPageScrollStateChanged(int arg0)
			{
			}
		});

		rootView.findViewById(R.id.icon_back).setOnClickListener(
		new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				hideTree();
			}
		});

		rootView.findViewById(R.id.icon_all).setOnClickListener(
		new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The all and trash shortcuts, icon and text alike, go to fixed pages 1 and 0 and
				// then close the tree.
				selectedPage = 1;
				viewPager.setCurrentItem(selectedPage);
				pagerAdapter.setCurrentItem(selectedPage, false);
				hideTree();
			}			
		});		
		
		rootView.findViewById(R.id.textview_all).setOnClickListener(
				new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						selectedPage = 1;
						viewPager.setCurrentItem(selectedPage);
						pagerAdapter.setCurrentItem(selectedPage, false);
						hideTree();
					}			
				});
		
		rootView.findViewById(R.id.icon_trash).setOnClickListener(
				new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						selectedPage = 0;
						viewPager.setCurrentItem(selectedPage);
						pagerAdapter.setCurrentItem(selectedPage, false);
						hideTree();
					}			
				});		

		rootView.findViewById(R.id.textview_trash).setOnClickListener(
				new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						selectedPage = 0;
						viewPager.setCurrentItem(selectedPage);
						pagerAdapter.setCurrentItem(selectedPage, false);
						hideTree();
					}			
				});		
				
		// The manage icon and text both hide the tree first, then open the recording path dialog
		// with this activity set.
		rootView.findViewById(R.id.icon_manage).setOnClickListener(
		new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				hideTree();
				
				RecordingPathDialog rpd = new RecordingPathDialog();
				rpd.activity = mainActivity;

				try
				{
					rpd.show(getFragmentManager(), "fragment_recordingpath_dialog");
				}
				catch (Exception e)
				{

				}
			}
		});		
				
		rootView.findViewById(R.id.textview_manage).setOnClickListener(
		new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				hideTree();
				
				RecordingPathDialog rpd = new RecordingPathDialog();
				rpd.activity = mainActivity;

				try
				{
					rpd.show(getFragmentManager(), "fragment_recordingpath_dialog");
				}
				catch (Exception e)
				{

				}
			}
		});			
		
		AppController.getInstance(mainActivity).showHelpOnce(3, mainActivity, R.string.help_movie_locations);

		locationTree = new LocationTreeHelper(mainActivity, false);
		
		// Registers for the AppController events handled in propertyChange.
		AppController.getInstance(mainActivity).addListener(this);
		
		mainActivity.runOnUiThread(new ChannelLongClickListener(this));
		
		boolean serverRefreshNeeded = false;

		// Auto refresh runs only with movie_update on and never for the all page. A page refreshes
		// when it has no stored time or its last refresh is over 5 minutes old. For example, a
		// refresh at minute 0 and a return at minute 4 do nothing, while a return at minute 6
		// refreshes and stores the new time.
		if (Preferences.init(mainActivity).getBoolean2("movie_update", false) && selectedPage != 1)
		{
			long now = System.currentTimeMillis();
			
			if (refreshTimes.containsKey(selectedPage))
			{
			
				// A gap of exactly 300000 ms is not enough, since the check is strictly greater.
				if (now - (Long) refreshTimes.get(selectedPage) > 5 * 60 * 1000)
				{
					refreshTimes.put(selectedPage, now);
					AppController.log("REFRESH NEEDED", false, false, false);	
					
					serverRefreshNeeded = true;
				}
			}
			else
			{
				refreshTimes.put(selectedPage, now);
				AppController.log("REFRESH NEEDED", false, false, false);	
				
				serverRefreshNeeded = true;
			}
		}
		
		if (serverRefreshNeeded)
			pagerAdapter.setRefreshing(true);
		
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		
		AppController.getInstance(mainActivity).saveLocations(null, "CLOSE_BOTTOM_CHIP");
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
		
		// The restoring flag is cleared both here and after view state restore. The null check
		// covers a missing indicator.
		if (pageIndicator != null)
			pageIndicator.restoring = false;	
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		
		// At most one pending action runs per view creation, in this priority: detail view, timer
		// editor, auto timer editor. Each flag is cleared before its screen opens, so it does not
		// fire again.
		if (pendingRefresh)
		{
			pendingRefresh = false;
			
			if (pendingItem != null)
				showDetailEpgView(mainActivity, pendingItem, null, null, false, false);
		}
		else if (NavigationRequest.pending)
		{
			NavigationRequest.pending = false;
			showTimerEditor(mainActivity, NavigationRequest.createMode, NavigationRequest.event);
		}
		else if (AutoTimerEditFragment.pending)
		{
			AutoTimerEditFragment.pending = false;
			showAutoTimerEditor(mainActivity, AutoTimerEditFragment.autoTimer, AutoTimerEditFragment.newEntry, false);
		}
	}
	
	@Override
	public void onViewStateRestored(@Nullable Bundle bundle)
	{
		super.onViewStateRestored(bundle);
		
		if (pageIndicator != null)
			pageIndicator.restoring = false;	
	}
	
	@Override
	public void propertyChange(PropertyChangeEvent arg0)
	{
		// Event names not matched below are ignored.
		if ("MOVIES_COUNT_REFRESHED".equals(arg0.getPropertyName()))
			mainActivity.runOnUiThread(new ChannelLongClickListener(this));		
		else if ("LOCATIONS_TREE_DATA_AVAILABLE".equals(arg0.getPropertyName()))
		{
			// Ignored here
		}
		else if ("TREE_ARROW_CLICK".equals(arg0.getPropertyName()))
		{
			mainActivity.runOnUiThread(new Runnable()
			{			
				@Override
				public void run()
				{					
					// The item comes from the event's new value. It is toggled with plain expand
					// or collapse, unlike nodeClickListener, which expands through expandMatching.
					final IconTreeItemHolder.IconTreeItem item = (IconTreeItemHolder.IconTreeItem) arg0.getNewValue();
					
					if (item.node.isExpanded())
						treeView.collapseNode(item.node);
					else						
						treeView.expandNode(item.node);
					
					adjustTreeHeight();
				}
			});			
		}

		else if ("LOCATIONS_ADDED".equals(arg0.getPropertyName()))
		{
			// The helper is replaced right away, while the location update and the reload of the
			// current page are posted to the UI thread.
			locationTree = new LocationTreeHelper(mainActivity, false);
			
			if (mainActivity != null)
			mainActivity.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					AppController.getInstance(mainActivity).updateLocations(false);
					pagerAdapter.loadCurrent(false, true);
				}	
			});
		}
		else if ("LOCATIONS_CHANGED".equals(arg0.getPropertyName()))
		{
			if (mainActivity != null)
			mainActivity.runOnUiThread(new Runnable()
			{
				@Override				
				public void run()
				{
					// Full rebuild: reload locations, close the tree, reload the current page,
					// then replace the helper and pager adapter and reattach the pager at the
					// static selectedPage.
					AppController.getInstance(mainActivity).updateLocations(false);
					hideTree();
					pagerAdapter.loadCurrent(false, true);
					
					locationTree = new LocationTreeHelper(mainActivity, false);
					
					int index = MoviePagerAdapter.currentTab;
					pagerAdapter = new MoviePagerAdapter(mainActivity, MovieFragment.this);
					pagerAdapter.setCurrentItem(selectedPage, false);

					viewPager.setAdapter(pagerAdapter);			
					viewPager.setCurrentItem(selectedPage);
					pageIndicator.setViewPager(viewPager);
			        
					mainActivity.runOnUiThread(new ChannelLongClickListener(MovieFragment.this));
					
					invalidateIndicator();
				};
			});
		}		
	}
	
	@Override
	public void refresh()
	{
		// Starts refreshing directly, without the movie_update and 5-minute checks that
		// onCreateView applies.
		pagerAdapter.setRefreshing(true);
	}

	@Override
	public void onFinishAction()
	{
		pagerAdapter.clearCurrentPage();
	}
	
	@Override
	public View getContentView()
	{
		return rootView;
	}
	
	@Override
	public EpgEvent getCurrentEvent()
	{
		return pagerAdapter.getCurrentItem();
	}
	
	@Override
	public List<EpgEvent> getEvents()
	{
		return pagerAdapter.getCurrentPages();
	}
	
	@Override
	public int getDefaultPageIndex()
	{
		// Returns the static sortOrder, whether it was set in onPageChanged or loaded from
		// preferences.
		return sortOrder;
	}	

}

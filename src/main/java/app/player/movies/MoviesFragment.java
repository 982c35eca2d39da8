/*
 * Runs a paged movie screen whose ViewPager pages are the trash (0), all movies (1), the default
 * location (2) and further recording locations after it, with a tree or breadcrumb item selecting
 * the page at its id plus 2. The current page and sort mode are static fields, so a recreated
 * fragment reopens where the user left off. Two navigation aids move the pager: a breadcrumb bar
 * rebuilt by updateFolderBar and a collapsible location tree built by openTreeMode. Each sets
 * selectedPage, the ViewPager and the MoviePagerAdapter to the same index. AppController property
 * events refresh the size and count labels, toggle tree nodes and rebuild the adapter when
 * locations change.
 */
package app.player.movies;

import app.datepicker.DreamFragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.epg.AppController;

import app.model.EpgEvent;
import app.model.LocationNode;

import com.github.johnkil.print.PrintConfig;
import com.github.johnkil.print.PrintView;
import com.google.android.gms.ads.AdView;
import com.unnamed.b.atv.model.TreeNode;
import com.unnamed.b.atv.view.AndroidTreeView;

import de.zenrotec.dreamepg.player.R;
import de.zenrotec.dreamepg.treeview.IconTreeItemHolder;
import de.zenrotec.dreamepg.ui.CustomTitlePageIndicator;

import app.epg.list.BaseEPGPagerAdapter;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import app.main.Preferences;
import app.main.AdsManager;

import app.adapters.LocationTreeHelper;

import app.dialog.RecordingPathDialog;

/**
 * View work triggered from propertyChange is posted through runOnUiThread, except for
 * MOVIES_COUNT_REFRESHED, whose updateTitles does the posting itself.
 */
public final class MoviesFragment extends DreamFragment implements PropertyChangeListener {
    /**
     * Static, so it survives fragment recreation and is shared by every instance. The code that
     * sets it also moves viewPager and pagerAdapter to that index.
     */
    public static int selectedPage = 2;
    /**
     * -1 means not yet loaded: onCreateView then reads the movie_sort preference once. Later
     * values come from onPageChanged.
     */
    public static int sortMode = -1;
    /**
     * Replaced by a fresh adapter when LOCATIONS_CHANGED arrives, so callers should read this
     * field each time rather than keep their own reference.
     */
    public MoviePagerAdapter pagerAdapter = null;
    /**
     * Root of the tree built by openTreeMode. It is null when the location list was null, and in
     * that case tree mode is not entered.
     */
    public TreeNode rootNode;
    public AndroidTreeView treeView;
    /**
     * Tree node of the current location, set by addTreeNodes during a build and used to expand its
     * parents when the tree opens.
     */
    public TreeNode selectedNode;
    /**
     * True while the tree container is shown. It gates the click listener, resizeTreeContainer and
     * closeTreeMode.
     */
    public boolean treeMode = false;
    public View rootView;
    public ViewPager viewPager;
    public AdView adView;
    /**
     * Last forced-refresh time in milliseconds per page index, keyed by the boxed int. It belongs
     * to this instance, so a new fragment starts with no entries.
     */
    public HashMap refreshTimes = new HashMap();
    /**
     * Long clicks on tree nodes are answered by this listener and trigger nothing else.
     */
    public TreeLongClickListener treeLongClickListener = new TreeLongClickListener();
    /**
     * Source of the location list used by the tree and the breadcrumb. It is rebuilt on
     * LOCATIONS_ADDED and LOCATIONS_CHANGED.
     */
    public LocationTreeHelper locationTreeBuilder;
    /**
     * Ignores clicks unless tree mode is on. An expandable node toggles, and the container is
     * resized because the number of visible rows changed. Any other node switches to its page and
     * closes the tree.
     */
    public TreeNode.TreeNodeClickListener treeClickListener = new TreeNode.TreeNodeClickListener() {
        @Override
        public final void onClick(TreeNode node, Object value) {
            IconTreeItemHolder.IconTreeItem selectedItem = (IconTreeItemHolder.IconTreeItem) value;
            if (MoviesFragment.this.treeMode) {
                if (selectedItem.expandable) {
                    if (selectedItem.node.isExpanded()) {
                        MoviesFragment.this.treeView.collapseNode(selectedItem.node);
                        MoviesFragment.this.resizeTreeContainer();
                        return;
                    }

                    LocationTreeHelper locationTreeHelper = MoviesFragment.this.locationTreeBuilder;
                    AndroidTreeView view = MoviesFragment.this.treeView;
                    TreeNode treeNode = selectedItem.node;
                    locationTreeHelper.getClass();
                    // Expansion goes through LocationTreeHelper.expandMatching with false instead
                    // of the tree view's own toggle, which openTreeMode turns off.
                    LocationTreeHelper.expandMatching(view, treeNode, false);
                    MoviesFragment.this.resizeTreeContainer();
                    return;
                }

                // The page index is typeId plus 2, skipping trash and all; for example typeId 3
                // selects page 5. The pager and adapter only move when the page differs, but the
                // tree closes either way.
                final int id = selectedItem.typeId + 2;
                if (MoviesFragment.this.viewPager.getCurrentItem() != id) {
                    MoviesFragment.selectedPage = id;
                    MoviesFragment.this.viewPager.setCurrentItem(id);
                    MoviesFragment.this.pagerAdapter.setCurrentItem(id, false);
                }

                MoviesFragment.this.closeTreeMode();
            }
        }
    };

    /**
     * Static helper taking the fragment; it does nothing when the tree is already open. The whole
     * tree is rebuilt from locationTreeBuilder.locations on each open, so the highlighted node and
     * the child order follow the current selectedPage.
     */
    public static void openTreeMode(MoviesFragment fragment) {
        if (!fragment.treeMode) {
            LocationNode currentLocationNode = null;
            // Trash and all pages have no location and leave the current location id at 0.
            // Location pages look up their node by position selectedPage - 2.
            if (selectedPage != 0 && selectedPage != 1) {
                LocationTreeHelper helper = fragment.locationTreeBuilder;
                currentLocationNode = LocationTreeHelper.findNodeByName(helper.getLocationAtPosition(selectedPage - 2), helper.locations);
            }

            final int currentLocationId = currentLocationNode != null ? currentLocationNode.id : 0;

            TreeNode treeNode = null;
            // With no location list, treeNode stays null, rootNode is cleared below and tree mode
            // is not entered.
            if (fragment.locationTreeBuilder.locations != null) {
                // The previous tree is detached and the container emptied before a new one is
                // added, so repeated opens do not stack tree views.
                if (fragment.treeView != null) {
                    if (fragment.rootNode != null) {
                        fragment.treeView.removeNode(fragment.rootNode);
                    }

                    ((RelativeLayout) fragment.rootView.findViewById(R.id.treecontainer)).removeAllViews();
                }

                final View treeViewContainer = fragment.rootView.findViewById(R.id.treecontainer);
                fragment.rootNode = TreeNode.root();

                // addTreeNodes compares paths against this directory and labels the match with the
                // localized default name instead of its path.
                final String movieDirectoryDefault = AppController.getInstance(DreamFragment.mainActivity).getMovieDirectory(true);
                String movieDirectoryDefaultName = DreamFragment.mainActivity.getString(R.string.location_default);

                // Top-level locations are added with isRoot true, so their label is the full path.
                // addTreeNodes also sets selectedNode when it meets currentLocationId.
                for (LocationNode locationNode : fragment.locationTreeBuilder.locations) {
                    fragment.addTreeNodes(locationNode, fragment.rootNode, treeViewContainer, movieDirectoryDefault, movieDirectoryDefaultName, true, currentLocationId);
                }

                fragment.treeView = new AndroidTreeView(fragment.getActivity(), fragment.rootNode);
                fragment.treeView.setDefaultAnimation(false);
                fragment.treeView.setDefaultContainerStyle(R.style.TreeNodeStyleCustom);
                fragment.treeView.setDefaultViewHolder(IconTreeItemHolder.class);
                fragment.treeView.setDefaultNodeClickListener(fragment.treeClickListener);
                fragment.treeView.setDefaultNodeLongClickListener(fragment.treeLongClickListener);
                // Auto toggle is off because treeClickListener and the TREE_ARROW_CLICK handler
                // expand and collapse nodes themselves and then resize the container.
                fragment.treeView.setUseAutoToggle(false);

                final android.view.View treeViewLayout = fragment.treeView.getView();
                ((RelativeLayout) fragment.rootView.findViewById(R.id.treecontainer)).addView(treeViewLayout);
                treeNode = fragment.rootNode;
            }

            fragment.rootNode = treeNode;

            if (fragment.rootNode != null) {

                // Expanding the parents of selectedNode, as set by addTreeNodes, makes the current
                // location visible when the tree opens.
                if (fragment.selectedNode != null) {
                    LocationTreeHelper locationTreeHelper = fragment.locationTreeBuilder;
                    AndroidTreeView treeView = fragment.treeView;
                    locationTreeHelper.getClass();
                    LocationTreeHelper.expandParents(treeView, fragment.selectedNode);
                }

                // treeMode is set before resizing because resizeTreeContainer does nothing outside
                // tree mode. Then the top bar is hidden and the tree navigation and container are
                // shown.
                fragment.treeMode = true;
                fragment.resizeTreeContainer();
                fragment.rootView.findViewById(R.id.topcontainer).setVisibility(View.GONE);
                fragment.rootView.findViewById(R.id.treenavigation).setVisibility(View.VISIBLE);
                fragment.rootView.findViewById(R.id.treecontainer).setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public final String getTitle() {
        return DreamFragment.mainActivity.getString(R.string.movies);
    }

    @Override
    public final void onPageChanged(int position) {
        // position is stored as the sort mode, which getDefaultPageIndex hands back. The shown
        // page fragment re-applies its row position only when it exists and the shared sortOrder
        // actually changes.
        MoviesFragment.sortMode = position;
        BaseEPGPagerAdapter adapter = this.pagerAdapter;
        if (adapter.getCurrentPageFragment() != null && MovieListViewAdapter.sortOrder != position) {
            MovieListViewAdapter.sortOrder = position;
            adapter.getCurrentPageFragment().setRowPosition(adapter.getCurrentPage());
        }
    }

    /**
     * Adds one item for locationNode under parentNode, then recurses through its children depth
     * first. The default movie directory is labelled with the default name, a top-level node with
     * its full path, and any other node with getName(). For example, with children A, B, C and the
     * current location inside B, the order under this node becomes B, A, C.
     */
    public final void addTreeNodes(LocationNode locationNode, TreeNode parentNode, View treeViewContainer, String movieDirectoryDefault, String movieDirectoryDefaultName, boolean isRoot, int currentLocationId) {
        String movieDirectoryName = locationNode.getName();
        if (movieDirectoryDefault.equals(locationNode.path)) {
            movieDirectoryName = movieDirectoryDefaultName;
        } else if (isRoot) {
            movieDirectoryName = locationNode.path;
        }

        // the last child leading to the current location is added first
        LocationNode locationNodeReplacement = null;

        int iconFont = R.string.ic_folder;

        for (LocationNode candidateNode : locationNode.children) {
            if (this.containsPage(candidateNode, currentLocationId)) {
                locationNodeReplacement = candidateNode;
            }
        }

        if (locationNode.id == currentLocationId) {
            iconFont = R.string.ic_folder_sel;
        }

        // Checked after the selection test, so the support-folder icon wins when a node is both
        // selected and a support folder.
        if (locationNode.supportFolder) {
            iconFont = R.string.ic_support_folder;
        }

        IconTreeItemHolder.IconTreeItem item = new IconTreeItemHolder.IconTreeItem(iconFont, movieDirectoryName, locationNode.id, locationNode.supportFolder);

        TreeNode childNode = new TreeNode(item);
        item.node = childNode;

        parentNode.addChildren(childNode);

        // The child on the path to the current location goes first; the equals() test below keeps
        // it from being added a second time.
        if (locationNodeReplacement != null) {
            this.addTreeNodes(locationNodeReplacement, childNode, treeViewContainer, movieDirectoryDefault, movieDirectoryDefaultName, false, currentLocationId);
        }

        Iterator<LocationNode> childLocationNodes = locationNode.children.iterator();
        while (childLocationNodes.hasNext()) {
            LocationNode childLocationNode = childLocationNodes.next();

            if (!childLocationNode.equals(locationNodeReplacement)) {
                this.addTreeNodes(childLocationNode, childNode, treeViewContainer, movieDirectoryDefault, movieDirectoryDefaultName, false, currentLocationId);
            }
        }

        // Set after the children are added. Only a node whose id equals currentLocationId is
        // stored.
        if (locationNode.id == currentLocationId) {
            this.selectedNode = childNode;
        }
    }

    /**
     * Acts only in tree mode: the container height goes back to one 40 dp row, the top bar returns
     * and the tree parts are hidden.
     */
    public final void closeTreeMode() {
        if (this.treeMode) {
            this.rootView.findViewById(R.id.treecontainer).getLayoutParams().height = AppController.dpToPx(40);
            this.rootView.findViewById(R.id.topcontainer).setVisibility(View.VISIBLE);
            this.rootView.findViewById(R.id.treenavigation).setVisibility(View.GONE);
            this.rootView.findViewById(R.id.treecontainer).setVisibility(View.GONE);
            this.treeMode = false;
        }
    }

    /**
     * True when locationNode or any node below it has currentLocationId. A matching child returns
     * at once; otherwise its subtree is searched. For a chain A > B > C with C current, A, B and C
     * give true, while a sibling of B gives false.
     */
    public final boolean containsPage(LocationNode locationNode, int currentLocationId) {
        for (LocationNode childLocationNode : locationNode.children) {
            if (childLocationNode.id == currentLocationId || containsPage(childLocationNode, currentLocationId)) {
                return true;
            }
        }

        return locationNode.id == currentLocationId;
    }

    /**
     * Counts the rows that would be visible: each node in the list, plus, for each expanded node,
     * the rows of its children counted the same way. Two top nodes, the first expanded with three
     * collapsed children, give 2 + 3 = 5. The outer loop runs once because it returns after the
     * iterator is drained.
     */
    public final int countExpandedNodes(List<TreeNode> treeNodes) {
        int i = treeNodes.size();
        Iterator<TreeNode> treeNodesIterator = treeNodes.iterator();

        while (true) {
            while (treeNodesIterator.hasNext()) {
                TreeNode treeNode = treeNodesIterator.next();
                if (treeNode.isExpanded()) {
                    i = countExpandedNodes(treeNode.getChildren()) + i;
                }
            }

            return i;
        }
    }

    /**
     * Rebuilds the breadcrumb from folderText split on '>', with an arrow icon between items.
     * location is the path of the shown location and is read only when an earlier item is clicked;
     * updateTitles passes null for the trash, all and default pages.
     */
    public final void updateFolderBar(String folderText, String location) {
        String[] tokens = folderText.split(">");
        LinearLayout linearLayout = (LinearLayout) this.rootView.findViewById(R.id.folderContainer);
        final int tokenCount = tokens.length;
        linearLayout.removeAllViews();

        int i = 0;

        for (String token : tokens) {
            if (i > 0) {
                final int padding = AppController.dpToPx(4);
                PrintView arrowIconTextView = new PrintView(DreamFragment.mainActivity);
                // Horizontal padding is 4 dp converted to pixels, while the top padding is 4 raw
                // pixels.
                arrowIconTextView.setPadding(padding, 4, padding, 0);
                arrowIconTextView.setIconFont("fonts/material-icon-font.ttf");
                arrowIconTextView.setIconTextRes(R.string.ic_arrow_right);
                arrowIconTextView.setIconColor(this.getResources().getColor(R.color.white));
                arrowIconTextView.setIconSizeDp(20.0f);
                linearLayout.addView(arrowIconTextView);
            }

            TextView textView = new TextView(DreamFragment.mainActivity);
            textView.setText(token);
            textView.setTextColor(this.getResources().getColor(R.color.white));
            textView.setMaxLines(1);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17.0f);
            // The last item is the current folder. It is bold only when a path precedes it, and
            // clicking it opens the tree.
            if (i == tokenCount - 1) {

                if (tokenCount > 1) {
                    textView.setTypeface(null, Typeface.BOLD);
                }

                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        MoviesFragment.openTreeMode(MoviesFragment.this);
                    }
                });
            } else {
                // Copied into a local because i changes on every pass, and the anonymous listener
                // can only capture an effectively final variable.
                int clickIndex = i;

                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        LocationTreeHelper helper = MoviesFragment.this.locationTreeBuilder;
                        // The first lookup gives the parent of the current location, and the loop
                        // climbs tokenCount - clickIndex - 2 more levels. For A > B > C > D,
                        // clicking B (index 1) climbs once more, from C to B, while clicking C
                        // climbs no further.
                        LocationNode parentLocationNode = LocationTreeHelper.findParentByName(location, null, helper.locations);
                        for (int parentLocationNumber = tokenCount - clickIndex - 2; parentLocationNumber > 0; parentLocationNumber--) {
                            if (parentLocationNode != null) {
                                LocationTreeHelper helper3 = MoviesFragment.this.locationTreeBuilder;
                                parentLocationNode = LocationTreeHelper.findParentByName(parentLocationNode.path, null, helper3.locations);
                            }
                        }

                        // A found node selects its page at id plus 2. If a lookup returned null,
                        // the tree opens instead.
                        if (parentLocationNode != null) {
                            selectedPage = parentLocationNode.id + 2;
                            MoviesFragment.this.viewPager.setCurrentItem(selectedPage);
                            MoviesFragment.this.pagerAdapter.setCurrentItem(selectedPage, false);
                            return;
                        }

                        MoviesFragment.openTreeMode(MoviesFragment.this);
                    }
                });
            }

            linearLayout.addView(textView);
            ++i;
        }

        final HorizontalScrollView horizontalScrollView = (HorizontalScrollView) this.rootView.findViewById(R.id.horizontalScrollViewButtons);
        // Posted so the scroll runs on a later pass of the UI thread, after this rebuild has
        // returned.
        horizontalScrollView.post(new ScrollToEndRunnable(horizontalScrollView));
    }

    /**
     * Fills the size and file-count labels and the breadcrumb for selectedPage. Strings are read
     * on the caller's thread and the view work is posted with runOnUiThread. Failures inside the
     * posted code are swallowed, so the outer catch only logs failures while reading strings or
     * posting.
     */
    public final void updateTitles() {
        try {
            final String files = DreamFragment.mainActivity.getString(R.string.files);
            final String file = DreamFragment.mainActivity.getString(R.string.file);
            DreamFragment.mainActivity.runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    try {
                        TextView textViewSize = (TextView) MoviesFragment.this.rootView.findViewById(R.id.textview_size);
                        TextView textViewFiles = (TextView) MoviesFragment.this.rootView.findViewById(R.id.textview_files);

                        final MoviePagerAdapter adapter;

                        // Counts come from pageHost only when it is a MoviePagerAdapter. Without
                        // one, the labels keep their old text but the breadcrumb is still rebuilt.
                        if (MoviesFragment.this.pageHost != null && MoviesFragment.this.pageHost instanceof MoviePagerAdapter) {
                            adapter = (MoviePagerAdapter) MoviesFragment.this.pageHost;
                        } else {
                            adapter = null;
                        }

                        // Pages 0, 1 and 2 use the adapter's trash, all and default totals with a
                        // single-item breadcrumb. A missing total leaves the size label empty.
                        if (MoviesFragment.selectedPage == 0) {
                            if (adapter != null) {
                                String string = "";
                                if (adapter.moviesCountTrash != null) {
                                    string = adapter.moviesCountTrash.getSizeGb() + " GB";
                                }

                                textViewSize.setText(string);
                                textViewFiles.setText(adapter.formatCountTrash(file, files));
                            }

                            MoviesFragment.this.updateFolderBar(DreamFragment.mainActivity.getString(R.string.trash), null);
                            return;
                        }

                        if (MoviesFragment.selectedPage == 1) {
                            if (adapter != null) {
                                String string = "";
                                if (adapter.moviesCountAll != null) {
                                    string = adapter.moviesCountAll.getSizeGb() + " GB";
                                }

                                textViewSize.setText(string);
                                textViewFiles.setText(adapter.formatCountAll(file, files));
                            }

                            MoviesFragment.this.updateFolderBar(DreamFragment.mainActivity.getString(R.string.all), null);
                            return;
                        }

                        if (MoviesFragment.selectedPage == 2) {
                            if (adapter != null) {
                                String moviesCount = "";
                                if (adapter.moviesCountDefault != null) {
                                    moviesCount = adapter.moviesCountDefault.getSizeGb() + " GB";
                                }

                                textViewSize.setText(moviesCount);
                                textViewFiles.setText(adapter.formatCountDefault(file, files));
                            }

                            MoviesFragment.this.updateFolderBar(DreamFragment.mainActivity.getString(R.string.location_default), null);
                            return;
                        }

                        // Pages from 3 up use per-page totals, plus a breadcrumb from
                        // formatLocation at position selectedPage - 2. That location's path is
                        // passed along for the clickable parent items.
                        if (adapter != null) {
                            textViewSize.setText(adapter.formatSizeGb(MoviesFragment.selectedPage));
                            textViewFiles.setText(adapter.formatCountAt(MoviesFragment.selectedPage, file, files));
                        }

                        LocationTreeHelper helper = MoviesFragment.this.locationTreeBuilder;
                        String movieDirDefaultName = DreamFragment.mainActivity.getString(R.string.location_default);
                        String movieDirDefault = AppController.getInstance(DreamFragment.mainActivity).getMovieDirectory(false);
                        MoviesFragment.this.updateFolderBar(helper.formatLocation(MoviesFragment.selectedPage - 2, movieDirDefaultName, movieDirDefault), MoviesFragment.this.locationTreeBuilder.getLocationAtPosition(selectedPage - 2));
                        return;
                    } catch (Exception e) {
                    }
                }
            });
        } catch (Exception e2) {
            AppController.logException("Exception in updateTitlePageTitle", e2);
        }
    }

    /**
     * Sizes the tree container at 40 dp per visible row, capped at two thirds of the content
     * height with a floor of 100 px. When the rows reach the cap, the cap is rounded down to whole
     * rows. For example, with 1200 px of content and 80 px rows the cap is 800: twelve rows (960)
     * become 800 / 80 = 10 rows, or 800 px, while seven rows stay at 560. It reads rootNode, which
     * openTreeMode sets before turning tree mode on.
     */
    public final void resizeTreeContainer() {
        if (this.treeMode) {
            double contentHeight = (double) AppController.getInstance(DreamFragment.mainActivity).getContentHeight();
            Double.isNaN(contentHeight);
            int maximumHeight = (int) (contentHeight / 1.5D);
            if (maximumHeight < 100) {
                maximumHeight = 100;
            }

            int expandedNodes = this.countExpandedNodes(this.rootNode.getChildren());
            int resizeHeight = AppController.dpToPx(40) * expandedNodes;
            if (resizeHeight >= maximumHeight) {
                maximumHeight /= AppController.dpToPx(40);
                resizeHeight = AppController.dpToPx(40) * maximumHeight;
            }

            this.rootView.findViewById(R.id.treecontainer).getLayoutParams().height = resizeHeight;
        }
    }

    /**
     * Builds the view, restores the pager at the static selectedPage and wires the folder, back,
     * all, trash and manage controls. locationTreeBuilder must exist before updateTitles, whose
     * posted work runs at once here on the UI thread and reads the helper for location pages. The
     * refresh check runs last, against the adapter built above.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Tree mode starts closed because the view, and with it the tree container, is new.
        treeMode = false;
        rootView = inflater.inflate(R.layout.fragment_player_movie, container, false);
        boolean refreshNeeded = false;

        try {
            // Sets the default icon font for PrintView before this view creates any. A failure is
            // logged and the screen still builds.
            PrintConfig.initDefault(DreamFragment.mainActivity.getAssets(), "fonts/material-icon-font.ttf");
        } catch (Exception e) {
            AppController.logException("Exception", e);
        }

        AppController.getInstance(DreamFragment.mainActivity).addListener(this);

        setPageIndicator((CustomTitlePageIndicator) this.rootView.findViewById(R.id.titles_movie));

        // The preference is read only while sortMode is still -1, so values from onPageChanged are
        // kept across recreation. An unreadable value falls back to 3.
        if (MoviesFragment.sortMode == -1) {
            try {
                String sortModeString = Preferences.init(DreamFragment.mainActivity).getString2("movie_sort", "3");
                sortMode = Integer.valueOf(sortModeString);
            } catch (Exception e) {
                sortMode = 3;
            }
        }

        viewPager = (ViewPager) this.rootView.findViewById(R.id.viewpager_movie);
        pagerAdapter = new MoviePagerAdapter(DreamFragment.mainActivity, this);
        // The adapter gets the page before it is attached; then the pager and the indicator follow
        // the same index.
        pagerAdapter.setCurrentItem(selectedPage, false);
        viewPager.setAdapter(this.pagerAdapter);

        viewPager.setCurrentItem(selectedPage);
        pageIndicator.setViewPager(this.viewPager);

        ((PrintView) this.rootView.findViewById(R.id.icon_folder)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                MoviesFragment.openTreeMode(MoviesFragment.this);
            }
        });

        // Swiping or tapping the indicator updates the static page, the labels and the adapter. It
        // passes true here, where the buttons and the tree pass false.
        pageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public final void onPageSelected(int position) {
                MoviesFragment.selectedPage = position;
                MoviesFragment.this.updateTitles();
                MoviesFragment.this.pagerAdapter.setCurrentItem(MoviesFragment.selectedPage, true);
            }

            @Override
            public final void onPageScrollStateChanged(int state) {
            }

            @Override
            public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
        });

        this.rootView.findViewById(R.id.icon_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                MoviesFragment.this.closeTreeMode();
            }
        });

        // The all and trash icons and their labels behave alike: they select page 1 or 0, move the
        // pager and adapter, and close the tree.
        this.rootView.findViewById(R.id.icon_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                selectedPage = 1;
                MoviesFragment.this.viewPager.setCurrentItem(1);
                MoviesFragment.this.pagerAdapter.setCurrentItem(1, false);
                MoviesFragment.this.closeTreeMode();
            }
        });

        this.rootView.findViewById(R.id.textview_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                selectedPage = 1;
                MoviesFragment.this.viewPager.setCurrentItem(1);
                MoviesFragment.this.pagerAdapter.setCurrentItem(1, false);
                MoviesFragment.this.closeTreeMode();
            }
        });

        this.rootView.findViewById(R.id.icon_trash).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                selectedPage = 0;
                MoviesFragment.this.viewPager.setCurrentItem(0);
                MoviesFragment.this.pagerAdapter.setCurrentItem(0, false);
                MoviesFragment.this.closeTreeMode();
            }
        });

        this.rootView.findViewById(R.id.textview_trash).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                selectedPage = 0;
                MoviesFragment.this.viewPager.setCurrentItem(0);
                MoviesFragment.this.pagerAdapter.setCurrentItem(0, false);
                MoviesFragment.this.closeTreeMode();
            }
        });

        // Both manage controls close the tree and show RecordingPathDialog. A failure to show it
        // is ignored.
        this.rootView.findViewById(R.id.icon_manage).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                MoviesFragment.this.closeTreeMode();
                RecordingPathDialog recordingPathDialog = new RecordingPathDialog();
                recordingPathDialog.activity = DreamFragment.mainActivity;
                try {
                    recordingPathDialog.show(MoviesFragment.this.getFragmentManager(), "fragment_recordingpath_dialog");
                } catch (Exception e1) {
                }
            }
        });

        this.rootView.findViewById(R.id.textview_manage).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                MoviesFragment.this.closeTreeMode();
                RecordingPathDialog recordingPathDialog = new RecordingPathDialog();
                recordingPathDialog.activity = DreamFragment.mainActivity;
                try {
                    recordingPathDialog.show(MoviesFragment.this.getFragmentManager(), "fragment_recordingpath_dialog");
                } catch (Exception e1) {
                }
            }
        });

        this.adView = AdsManager.getInstance().createBanner("ca-app-pub-0000000000000000/0000000000", (LinearLayout) this.rootView.findViewById(R.id.adViewLayout), DreamFragment.mainActivity);
        AppController.getInstance(DreamFragment.mainActivity).showHelpOnce(3, DreamFragment.mainActivity, R.string.help_movie_locations);

        locationTreeBuilder = new LocationTreeHelper(DreamFragment.mainActivity, false);
        AppController.getInstance(DreamFragment.mainActivity).addListener(this);

        updateTitles();


        // This local shadows the static field, so the check below uses the page as it was when the
        // view was created.
        int selectedPage = MoviesFragment.selectedPage;

        long currentTimeMillis = System.currentTimeMillis();
        Long lastRefresh;
        // pages other than "all" are refreshed at most every five minutes
        if (selectedPage != 1) {

            if (refreshTimes.containsKey(selectedPage)) {
                lastRefresh = (Long) refreshTimes.get(selectedPage);

                // A stored time more than 300000 ms old is replaced and triggers a refresh; with
                // 200000 ms elapsed nothing happens. Any other page without an entry records the
                // time and refreshes.
                if (currentTimeMillis - lastRefresh > 300000L) {
                    refreshTimes.put(selectedPage, currentTimeMillis);
                    AppController.log("REFRESH NEEDED", false, false, false);
                    refreshNeeded = true;
                }
            } else {
                refreshTimes.put(selectedPage, currentTimeMillis);
                AppController.log("REFRESH NEEDED", false, false, false);
                refreshNeeded = true;
            }
        }

        // Page 1 never sets the flag here, so the all page is not refreshed on view creation.
        if (refreshNeeded) {
            this.pagerAdapter.setRefreshing(true);
        }

        return rootView;
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Clears the indicator's restoring flag on start, as onViewStateRestored does after a
        // restore. Both skip a null indicator.
        if (this.pageIndicator != null) {
            this.pageIndicator.restoring = false;
        }
    }

    @Override
    public final void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (this.pageIndicator != null) {
            this.pageIndicator.restoring = false;
        }
    }

    @Override
    public final void propertyChange(final PropertyChangeEvent event) {
        final String eventName = event.getPropertyName();

        if ("MOVIES_COUNT_REFRESHED".equals(eventName)) {
            this.updateTitles();
        } else if (!"LOCATIONS_TREE_DATA_AVAILABLE".equals(eventName)) {
            if ("TREE_ARROW_CLICK".equals(eventName)) {
                DreamFragment.mainActivity.runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                        // The event's new value carries the clicked tree item. Its node is toggled
                        // and the container resized to the new row count.
                        IconTreeItemHolder.IconTreeItem selectedItem = (IconTreeItemHolder.IconTreeItem) event.getNewValue();

                        if (selectedItem.node.isExpanded()) {
                            MoviesFragment.this.treeView.collapseNode(selectedItem.node);
                        } else {
                            MoviesFragment.this.treeView.expandNode(selectedItem.node);
                        }

                        MoviesFragment.this.resizeTreeContainer();
                    }
                });
            } else if ("LOCATIONS_ADDED".equals(eventName)) {
                // The helper is replaced right away on the calling thread, before the posted work
                // updates the locations and reloads the current page.
                locationTreeBuilder = new LocationTreeHelper(DreamFragment.mainActivity, false);
                if (DreamFragment.mainActivity != null) {
                    DreamFragment.mainActivity.runOnUiThread(new Runnable() {
                        @Override
                        public final void run() {
                            AppController.getInstance(DreamFragment.mainActivity).updateLocations(false);
                            MoviesFragment.this.pagerAdapter.loadCurrent(false, true);
                        }
                    });
                }
            } else if ("LOCATIONS_CHANGED".equals(eventName)) {
                if (DreamFragment.mainActivity != null) {
                    DreamFragment.mainActivity.runOnUiThread(new Runnable() {
                        @Override
                        public final void run() {
                            // The tree is closed because its nodes were built from the old
                            // location list. A new helper and a new adapter then replace the old
                            // ones, and as in onCreateView the adapter gets the static page before
                            // it is attached.
                            AppController.getInstance(DreamFragment.mainActivity).updateLocations(false);
                            MoviesFragment.this.closeTreeMode();
                            MoviesFragment.this.pagerAdapter.loadCurrent(false, true);
                            MoviesFragment.this.locationTreeBuilder = new LocationTreeHelper(DreamFragment.mainActivity, false);
                            MoviesFragment.this.pagerAdapter = new MoviePagerAdapter(DreamFragment.mainActivity, MoviesFragment.this);
                            MoviesFragment.this.pagerAdapter.setCurrentItem(MoviesFragment.selectedPage, false);
                            MoviesFragment.this.viewPager.setAdapter(MoviesFragment.this.pagerAdapter);
                            MoviesFragment.this.viewPager.setCurrentItem(MoviesFragment.selectedPage);
                            MoviesFragment.this.pageIndicator.setViewPager(MoviesFragment.this.viewPager);
                            MoviesFragment.this.updateTitles();
                            MoviesFragment.this.invalidateIndicator();
                        }
                    });
                }
            }
        }
    }

    @Override
    public final void refresh() {
        // Sets the adapter's refreshing flag, the same call onCreateView makes when a page is due.
        this.pagerAdapter.setRefreshing(true);
    }

    @Override
    public final void onFinishAction() {
        // Clears the adapter's current page once an action finishes.
        this.pagerAdapter.clearCurrentPage();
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
    public final View getContentView() {
        return this.rootView;
    }

    @Override
    public final EpgEvent getCurrentEvent() {
        // Delegates to the current adapter, which is the newest one after a LOCATIONS_CHANGED
        // rebuild.
        return pagerAdapter.getCurrentItem();
    }

    @Override
    public final List<EpgEvent> getEvents() {
        return pagerAdapter.getCurrentPages();
    }

    @Override
    public final int getDefaultPageIndex() {
        // Returns the sort mode stored by onPageChanged as the default indicator index.
        return sortMode;
    }
}

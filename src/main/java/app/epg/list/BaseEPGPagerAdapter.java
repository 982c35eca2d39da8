/*
 * Base ViewPager adapter for EPG pages. It inflates each page and gives the page view the page
 * index as its view id, so findViewById(index) can find it later. It keeps loading text views and
 * registered EpgPage objects in maps keyed by that index, while subclasses supply the layout ids
 * and implement bindPage, loadPage and reset. currentIndex is the shared current page, and
 * loadCurrent, updatePages and setCurrentItem work from it and its neighbours at index minus and
 * plus one. Methods that delegate to the current page fall back to false, null or an empty list
 * when no page is registered there.
 */
package app.epg.list;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import de.zenrotec.dreamepg.player.R;

import app.data.DetailPagerAdapter;
import app.datepicker.DreamFragment;
import app.epg.AppController;
import app.epg.now.OverviewCache;
import app.epg.search.PagerState;
import app.main.MainActivity;
import app.model.EpgEvent;
import app.timers.TimerCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public abstract class BaseEPGPagerAdapter extends PagerAdapter implements PageState {

    public final Activity activity;
    public final String loadingText;

    public ViewPager pager;
    public View currentView;
    /**
     * Maps page index to EpgPage and is filled only through addPage; the raw map is why readers
     * cast.
     */
    public final HashMap fragmentsByPosition = new HashMap();
    /**
     * Maps page index to the loading TextView found in that page's layout; filled in
     * instantiateItem.
     */
    public final HashMap loadingViews = new HashMap();

    /**
     * Returned by getCount; nothing here changes it, so subclasses set it.
     */
    public int count = 0;
    /**
     * Current page index, written only through setPosition.
     */
    public int currentIndex = 0;

    /**
     * True while the registered current page reports it is loading, and false when none is
     * registered; setCurrentItem uses it to decide on a refresh.
     */
    @Override
    public boolean isEnabled() {
        if (getCurrentPageFragment() != null) {
            return getCurrentPageFragment().isLoading();
        }
        return false;
    }

    public final void releaseAll() {
        // Any exception ends the loop silently, so pages after the failing one keep their items.
        try {
            for (Integer key : (Set<Integer>) fragmentsByPosition.keySet()) {
                EpgPage adapter = (EpgPage) fragmentsByPosition.get(key);
                if (adapter != null) {
                    adapter.releaseItems();
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * A null n refreshes every registered page, otherwise only the page whose key equals n. Keys
     * are compared by intValue because == on Integer objects compares references, which is
     * unreliable outside the small cached range.
     */
    public void refreshPages(Integer n) {
        for (Integer key : (Set<Integer>) fragmentsByPosition.keySet()) {
            if (n == null || n.intValue() == key.intValue()) {
                EpgPage adapter = (EpgPage) fragmentsByPosition.get(key);
                if (adapter != null) {
                    adapter.refreshAll();
                }
            }
        }
    }

    /**
     * Looks up R.id.fab in the current fragment's view, falling back to R.id.fab_menu, and passes
     * it with the page view and pager to setupScrolling. Nothing happens without a current
     * fragment view, and activity must be a MainActivity.
     */
    public final void setupFab(View view, ViewPager vp) {
        DreamFragment cf = ((MainActivity) activity).findCurrentFragment(true);
        if (cf != null && cf.getView() != null) {
            View fab = cf.getView().findViewById(R.id.fab);
            if (fab == null) {
                fab = cf.getView().findViewById(R.id.fab_menu);
            }
            cf.setupScrolling(cf.getView(), view, vp, fab);
        }
    }

    public BaseEPGPagerAdapter(MainActivity mainActivity, DreamFragment parent, int initialPosition) {
        activity = mainActivity;
        // setPosition can be overridden and runs here before any subclass fields are initialised.
        setPosition(initialPosition);
        if (parent != null) {
            // Registers this adapter as the parent fragment's pageHost.
            parent.pageHost = this;
        }
        loadingText = mainActivity.getString(R.string.loading_data);
    }

    public final void clearCurrentPage() {
        if (getCurrentPageFragment() != null) {
            getCurrentPageFragment().clearSelection();
        }
    }

    /**
     * Works because instantiateItem gave each page view its index as id; returns null before the
     * first page is instantiated.
     */
    public final View findCurrentView() {
        ViewPager vp = pager;
        return vp != null ? vp.findViewById(getCurrentPage()) : null;
    }

    /**
     * PagerAdapter's ViewGroup overload calls the View overload below, where the inflating
     * happens.
     */
    @Override
    @NonNull
    public final Object instantiateItem(@NonNull ViewGroup container, int index) {
        return super.instantiateItem(container, index);
    }

    public final EpgEvent getCurrentItem() {
        if (getCurrentPageFragment() != null) {
            return getCurrentPageFragment().getCurrentItem();
        }
        return null;
    }

    public final List<EpgEvent> getCurrentPages() {
        if (getCurrentPageFragment() != null) {
            return getCurrentPageFragment().getAllItems();
        }
        return new ArrayList<>();
    }

    /**
     * Compares the full class name of the current fragment. Without a MainActivity or a current
     * fragment it answers true.
     */
    public final boolean isFragmentClass(String className) {
        Activity a = activity;
        if (a != null && (a instanceof MainActivity)
                && ((MainActivity) a).findCurrentFragment(true) != null) {
            return ((MainActivity) activity).findCurrentFragment(true)
                    .getClass().getName().equals(className);
        }
        return true;
    }

    public final void loadCurrent(boolean forceReload, boolean adjacentPages) {
        getCurrentPage();
        // reset runs before any page is bound.
        reset();

        if (pager != null) {
            View currentView = pager.findViewById(getCurrentPage());
            if (currentView != null) {
                // Loading text is shown only for subclasses that are also PagerState and are
                // neither DetailPagerAdapter nor TimerCache.
                if (this instanceof PagerState
                        && !(this instanceof DetailPagerAdapter)
                        && !(this instanceof TimerCache)) {
                    TextView loadView = getLoadingView(getCurrentPage());
                    if (loadView != null) {
                        loadView.setText(loadingText);
                        loadView.setVisibility(View.VISIBLE);
                    }
                }

                // The current page is bound with onlyIfEmpty false; the neighbours below get true.
                bindPage(currentView, forceReload, getCurrentPage(), false);
            }

            if (adjacentPages) {
                // Example: on page 0 the lookup uses id -1, which is View.NO_ID, so findViewById
                // returns null and no previous page is bound. Pages the pager has not kept alive
                // are skipped the same way.
                View prevView = pager.findViewById(getCurrentPage() - 1);
                if (prevView != null) {
                    bindPage(prevView, forceReload, getCurrentPage() - 1, true);
                }

                View nextView = pager.findViewById(getCurrentPage() + 1);
                if (nextView != null) {
                    bindPage(nextView, forceReload, getCurrentPage() + 1, true);
                }
            }
        }
    }

    /**
     * Each page's refreshRow receives that page's own index. Neighbours are refreshed only when a
     * page is registered at the current index.
     */
    public final void updatePages(boolean adjacentPages) {
        if (getCurrentPageFragment() != null) {
            getCurrentPageFragment().refreshRow(getCurrentPage());

            if (adjacentPages) {
                EpgPage prev = getPage(getCurrentPage() - 1);
                if (prev != null) {
                    prev.refreshRow(getCurrentPage() - 1);
                }

                EpgPage next = getPage(getCurrentPage() + 1);
                if (next != null) {
                    next.refreshRow(getCurrentPage() + 1);
                }
            }
        }
    }

    /**
     * Only an animated switch to a different page clears the old selection, loads the target and
     * may refresh; any other call just stores the position. Example: on page 2, setCurrentItem(3,
     * true) clears page 2's selection, sets position 3 and calls loadPage(3). If page 3 reports
     * loading, it then calls setRefreshing.
     */
    public void setCurrentItem(int targetPage, boolean animated) {
        AppController.log(
                "BaseEPGPagerAdapter: setCurrentItem " + targetPage, false, false, false);

        if (animated && getCurrentPage() != targetPage) {
            // Moving to another page - clear current selection
            clearCurrentPage();
            setPosition(targetPage);
            loadPage(targetPage);
            if (isEnabled()) {
                setRefreshing(true);
            }
        } else {
            // Same page or no switch requested - only store the position
            setPosition(targetPage);
        }
    }

    @Override
    @NonNull
    public final Object instantiateItem(@NonNull View container, int index) {
        // Inflates the subclass layout into currentView and adds it at child position 0.
        // currentView thus holds the last inflated page, which is not necessarily the current one.
        LayoutInflater inflater = (LayoutInflater) container.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        currentView = inflater.inflate(getLayoutId(), null);
        pager = (ViewPager) container;
        pager.addView(currentView, 0);

        // getPageViewId must name a view inside the layout, or setId below throws
        // NullPointerException.
        View viewToSet = currentView.findViewById(getPageViewId());
        // The id lets findCurrentView and loadCurrent locate this page by index.
        viewToSet.setId(index);
        viewToSet.setTag(getClass().getSimpleName());

        if (getLoadingViewId() > 0) {
            TextView loadingView = currentView.findViewById(getLoadingViewId());
            if (loadingView != null) {
                loadingView.setText(activity.getString(R.string.loading_data));
                loadingView.setVisibility(View.VISIBLE);
                loadingViews.put(index, loadingView);
            }
        }

        boolean shouldNotify = false;
        // Binds at once only the current page, or every page when isPreloadEnabled is false, and
        // then non-current pages get onlyIfEmpty true. Example: with preload on and current page
        // 3, instantiating page 4 binds nothing.
        if (getCurrentPage() == index || !isPreloadEnabled()) {
            shouldNotify = getCurrentPage() != index;
            bindPage(viewToSet, false, index, shouldNotify);
        }

        return currentView;
    }

    /**
     * Loads the content of a page.
     *
     * @param pageView       The page view.
     * @param forceReload    Whether the content is reloaded.
     * @param index          The page index.
     * @param onlyIfEmpty    True for pages other than the current one.
     */
    public abstract void bindPage(View pageView, boolean forceReload, int index, boolean onlyIfEmpty);

    public abstract int getLayoutId();

    public abstract int getPageViewId();

    /**
     * Registers the page object for index, replacing any earlier one.
     */
    public final void addPage(EpgPage page, int index) {
        fragmentsByPosition.put(index, page);
    }

    /**
     * Removes the view but leaves the page and loading view entries in their maps.
     */
    @Override
    public final void destroyItem(@NonNull View container, int index, @NonNull Object view) {
        ((ViewPager) container).removeView((View) view);
    }

    @Override
    public final int getCount() {
        return count;
    }

    /**
     * instantiateItem returns the root view itself as the key object, so identity is enough.
     */
    @Override
    public final boolean isViewFromObject(@NonNull View view, @NonNull Object obj) {
        return view == obj;
    }

    @Override
    public int getCurrentPage() {
        return currentIndex;
    }

    /**
     * The argument is ignored: it always force-reloads the current page without neighbours.
     */
    @Override
    public void setRefreshing(boolean refreshing) {
        loadCurrent(true, false);
    }

    public abstract void reset();

    public abstract int getLoadingViewId();

    public final TextView getLoadingView(int position) {
        return (TextView) loadingViews.get(position);
    }

    public void setPosition(int newPosition) {
        currentIndex = newPosition;
    }

    public final EpgPage getCurrentPageFragment() {
        return getPage(getCurrentPage());
    }

    public final EpgPage getPage(int index) {
        return (EpgPage) fragmentsByPosition.get(index);
    }

    /**
     * False only for OverviewCache subclasses, which makes instantiateItem bind each page as it is
     * created.
     */
    public boolean isPreloadEnabled() {
        return !(this instanceof OverviewCache);
    }

    public abstract void loadPage(int index);
}

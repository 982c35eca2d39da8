/*
 * Runs a tabbed, paged search screen. onCreateView builds a PagerState adapter from query, links a
 * TabLayout and a ViewPager in both directions, and adds three option checkboxes that write static
 * flags on EventSearchAdapter and then ask pageHost to refresh. The static mode field holds the
 * last selected page for every instance and is returned as the default page, so a newly built view
 * reopens on that page. onPageChanged passes a scroll position and a row index to each of the
 * first three pages. Most other overrides forward to the adapter and return null or do nothing
 * until onCreateView has created it.
 */
package app.epg.search;

import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TableRow;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import de.zenrotec.dreamepg.player.R;

import java.util.List;

import app.datepicker.DreamFragment;
import app.epg.AppController;
import app.model.EpgEvent;
import app.model.ServiceList;

public final class SearchFragment extends DreamFragment {
    /**
     * Last page index from onPageChanged. It is static, so all instances share it and it outlives
     * a single view.
     */
    public static int mode;
    public PagerState adapter;
    /**
     * Null unless a caller sets it. It is handed to PagerState when the view is created and is
     * returned by getQuery.
     */
    public String query = null;
    public View view;
    public TabLayout tabLayout;

    @Override
    public final void refresh() {
        // The adapter exists only after onCreateView, so an earlier refresh does nothing.
        if (this.adapter != null) {
            this.adapter.loadCurrent(true, false);
        }
    }

    @NonNull
    public static AppCompatCheckBox createCheckBox(int i, boolean z) {
        AppCompatCheckBox appCompatCheckBox = new AppCompatCheckBox(new ContextThemeWrapper(mainActivity, R.style.WizardFormLabelCheckboxWizard));
        // Below API 21 a support tint list gives both listed states the same colour. From API 21
        // up, no tint is set here.
        if (Build.VERSION.SDK_INT < 21) {
            appCompatCheckBox.setSupportButtonTintList(new ColorStateList(new int[][]{new int[]{-16842910}, new int[]{16842910}}, new int[]{-1, -1}));
        }
        appCompatCheckBox.setText(i);
        appCompatCheckBox.setTextColor(-1);
        appCompatCheckBox.setChecked(z);
        AppController.getInstance(mainActivity).applyCheckBoxStyle(appCompatCheckBox);
        return appCompatCheckBox;
    }

    public final String getQuery() {
        return this.query;
    }

    @Override
    public final void invalidateIndicator() {
        if (this.adapter != null) {
            // Posted with runOnUiThread so callers on any thread can use it. The tabs were created
            // from this adapter, so each tab index has a matching page title.
            mainActivity.runOnUiThread(new Runnable() {
                @Override // java.lang.Runnable
                public final void run() {
                    for (int i = 0; i < SearchFragment.this.tabLayout.getTabCount(); i++) {
                        SearchFragment.this.tabLayout.getTabAt(i).setText(SearchFragment.this.adapter.getPageTitle(i));
                    }
                }
            });
        }
    }

    @Override
    public final void onPageChanged(int page) {
        // Stored before the null check, so the choice is remembered even when no page fragment
        // exists yet.
        mode = page;
        if (this.adapter == null || this.adapter.getCurrentPageFragment() == null) {
            return;
        }
        // Page 2 orders the modes differently from pages 0 and 1
        int i = 3;
        // Mapping for page 2's position: page 0 gives 2, page 1 gives 3, page 2 gives 0, page 3
        // gives 1, page 4 gives 6, page 5 gives 7, and any other page gives 0. Starting from 3
        // covers page 1.
        if (page == 0) {
            i = 2;
        } else if (page != 1) {
            if (page != 2) {
                if (page == 3) {
                    i = 1;
                } else if (page != 4) {
                    if (page != 5) {
                        i = 0;
                    } else {
                        i = 7;
                    }
                } else {
                    i = 6;
                }
            } else {
                i = 0;
            }
        }
        // Pages 0 and 1 receive mode unchanged, and page 2 receives the remapped value. Each page
        // also gets its own index as its row position. Each page is null-checked separately
        // because any of them may not have been created yet.
        if (this.adapter.getPage(1) != null) {
            this.adapter.getPage(1).setScrollPosition(mode);
            this.adapter.getPage(1).setRowPosition(1);
        }
        if (this.adapter.getPage(0) != null) {
            this.adapter.getPage(0).setScrollPosition(mode);
            this.adapter.getPage(0).setRowPosition(0);
        }
        if (this.adapter.getPage(2) != null) {
            this.adapter.getPage(2).setScrollPosition(i);
            this.adapter.getPage(2).setRowPosition(2);
        }
    }

    @Override
    public final void openSingleEpgView() {
        // The bouquet defaults to getBouquet(). It is replaced by a lookup by name when the event
        // carries a bouquet name.
        if (getCurrentEvent() != null) {
            ServiceList serviceList = getBouquet();
            if (getCurrentEvent() != null && getCurrentEvent().bouquetName != null) {
                serviceList = AppController.getInstance(mainActivity).findBouquetByName(getCurrentEvent().bouquetName);
            }
            showSingleEpgView(mainActivity, serviceList, getCurrentEvent().getService(), null, null);
        }
    }

    @Override
    public final void onFinishAction() {
        if (this.adapter != null) {
            this.adapter.clearCurrentPage();
        }
    }

    @Override
    public final String getTitle() {
        return mainActivity.getString(R.string.search);
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        this.view = layoutInflater.inflate(R.layout.fragment_search, viewGroup, false);
        this.tabLayout = (TabLayout) this.view.findViewById(R.id.tabLayout);
        ViewPager viewPager = (ViewPager) this.view.findViewById(R.id.viewpager_search);
        this.adapter = new PagerState(mainActivity, this, this.query);
        // Tabs are built from the adapter's titles before the adapter is attached to the pager.
        this.tabLayout.setTabsFromPagerAdapter(this.adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override // androidx.viewpager.widget.ViewPager.OnPageChangeListener
            public final void onPageScrollStateChanged(int i) {
            }

            @Override // androidx.viewpager.widget.ViewPager.OnPageChangeListener
            public final void onPageScrolled(int i, float f, int i2) {
            }

            @Override // androidx.viewpager.widget.ViewPager.OnPageChangeListener
            public final void onPageSelected(int i) {
                // Keeps the adapter's current item in step with swipes. The startup call below
                // passes false as the second argument instead of true.
                SearchFragment.this.adapter.setCurrentItem(i, true);
            }
        });
        // This listener moves the tab indicator when the pager scrolls. The next line makes tab
        // taps move the pager. Together they keep tabs and pages in sync.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(this.tabLayout));
        this.tabLayout.setOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));
        // The adapter's current item is set before setAdapter, and the pager is then moved to the
        // same default index, which is the static mode. The offscreen limit keeps up to two pages
        // on each side alive.
        this.adapter.setCurrentItem(this.adapter.getDefaultPageIndex(), false);
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(this.adapter);
        viewPager.setCurrentItem(this.adapter.getDefaultPageIndex());
        TableRow tableRow = (TableRow) this.view.findViewById(R.id.tableRowSearchTitle);
        // The box mirrors the static EventSearchAdapter.searchShortDescription, so the choice
        // holds for every search screen.
        AppCompatCheckBox createCheckBox = createCheckBox(R.string.toolbar_fulltext, EventSearchAdapter.searchShortDescription);
        createCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override // android.widget.CompoundButton.OnCheckedChangeListener
            public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
                EventSearchAdapter.searchShortDescription = z;
                // Each toggle marks pageHost as refreshing and reapplies the style to match the
                // new checked state.
                SearchFragment.this.pageHost.setRefreshing(true);
                AppController.getInstance(SearchFragment.mainActivity).applyCheckBoxStyle(createCheckBox);
            }
        });
        // Right padding of 8dp separates this box from the next one in the row. The last box gets
        // no padding.
        createCheckBox.setPadding(0, 0, AppController.dpToPx(8), 0);
        tableRow.addView(createCheckBox);
        // This box is inverted. When searchDescriptions is true the box starts unchecked, and
        // ticking it sets the flag to false.
        AppCompatCheckBox createCheckBox2 = createCheckBox(R.string.toolbar_duplicates, !EventSearchAdapter.searchDescriptions);
        createCheckBox2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override // android.widget.CompoundButton.OnCheckedChangeListener
            public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
                EventSearchAdapter.searchDescriptions = !z;
                SearchFragment.this.pageHost.setRefreshing(true);
                AppController.getInstance(SearchFragment.mainActivity).applyCheckBoxStyle(createCheckBox2);
            }
        });
        createCheckBox2.setPadding(0, 0, AppController.dpToPx(8), 0);
        tableRow.addView(createCheckBox2);
        AppCompatCheckBox createCheckBox3 = createCheckBox(R.string.toolbar_history, EventSearchAdapter.includePastEvents);
        createCheckBox3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override // android.widget.CompoundButton.OnCheckedChangeListener
            public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
                EventSearchAdapter.includePastEvents = z;
                SearchFragment.this.pageHost.setRefreshing(true);
                AppController.getInstance(SearchFragment.mainActivity).applyCheckBoxStyle(createCheckBox3);
            }
        });
        tableRow.addView(createCheckBox3);
        return this.view;
    }

    @Override
    public final EpgEvent getCurrentEvent() {
        if (this.adapter != null) {
            return this.adapter.getCurrentItem();
        }
        return null;
    }

    @Override
    public final View getContentView() {
        return this.view;
    }

    @Override
    public final List<EpgEvent> getEvents() {
        if (this.adapter != null) {
            return this.adapter.getCurrentPages();
        }
        return null;
    }

    @Override
    public final int getDefaultPageIndex() {
        return mode;
    }
}

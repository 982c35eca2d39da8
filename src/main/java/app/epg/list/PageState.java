/*
 * Pager state exposed by BaseEPGPagerAdapter: loading flag, current page index and refresh
 * trigger.
 */
package app.epg.list;

public interface PageState {
    boolean isEnabled();
    int getCurrentPage();
    void setRefreshing(boolean refreshing);
}

/*
 * Contract of each page registered in BaseEPGPagerAdapter. The adapter calls clearSelection,
 * getCurrentItem, getAllItems, isLoading, refreshAll, releaseItems and refreshRow on it.
 */
package app.epg.list;

import android.database.Cursor;

import app.model.EpgEvent;

import java.util.List;

/**
 * Interface for the pages of an EPG pager
 */
public interface EpgPage {
    // Selection and navigation
    void clearSelection();
    EpgEvent getCurrentItem();
    EpgEvent getNextItem(Integer position);
    EpgEvent getPreviousItem(Integer position);

    // Data management
    void refreshAll();
    /**
     * Called for every registered page by BaseEPGPagerAdapter.releaseAll.
     */
    void releaseItems();
    void selectAll();
    /**
     * BaseEPGPagerAdapter.updatePages passes the page's own index here.
     */
    void refreshRow(int position);
    EpgEvent updateItem(EpgEvent item);

    // View properties
    boolean isLoading();
    int getCount();
    List<EpgEvent> getAllItems();
    EpgEvent getItemAt(Integer position);
    void removeItem(EpgEvent item);
    String getTitle();
    String getSubtitle();
    String getSelectedName();

    // UI state
    void setExpanded(boolean expanded);
    void setScrollPosition(int position);
    void setRowPosition(int position);
    void setFilter(String filter);

    // Views and cursor operations
    android.view.View getListView();
    EpgEvent readItem(Cursor cursor, app.model.ViewHolder holder);
    app.model.ViewHolder readCursorItem(Cursor cursor);
}

package app.task;

/**
 * Stores a search text in the search history.
 */
public final class SearchHistoryMessage extends Task {
    public final String searchText;

    public SearchHistoryMessage(String name, String searchText) {
        super(name, 4);
        this.searchText = searchText;
    }
}

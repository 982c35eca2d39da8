package app.epg2;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.model.EmptyEpgItem;

/** Row holder of EpgSingleAdapter: the row's views and the column indexes of the events cursor. */
public final class EpgSingleViewHolder extends EmptyEpgItem {
    public TextView eventName;
    public TextView eventTime;
    public TextView eventDate;
    public TextView eventDetails;
    public ImageButton movieButton;
    public ImageButton timerButton;
    /** Null in the timeline's row layout, which has no left column. */
    public View tableLeft;
    public ProgressBar progressBar;
    public View progressRow;
    public View daySeparator;
    public TextView dayLabel;

    public int titleColumn;
    public int startColumn;
    public int endColumn;
    public int durationColumn;
    public int serviceRefColumn;
    public int descriptionColumn;
    public int serviceNameColumn;
    public int descriptionExtendedColumn;
    public int currentTimeColumn;
    public int eventIdColumn;
    public int movieColumn;
    public int timerColumn;
    public int genreColumn;
}

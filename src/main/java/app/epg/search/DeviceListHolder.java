package app.epg.search;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import app.model.EmptyEpgItem;

/** Row holder of EventSearchAdapter2 (stored search results): the row's views and the events cursor's column indexes. */
public final class DeviceListHolder extends EmptyEpgItem {
    public TextView nameLabel;
    public TextView timeLabel;
    public TextView descriptionLabel;
    /** Channel number label; the search row layout has none, so it stays null. */
    public TextView channelLabel;
    public ImageButton logoImageButton;
    public Button logoButton;
    public ImageButton timerButton;
    public ImageButton movieButton;
    public View placeHolderView;

    public int titleIndex;
    public int startIndex;
    public int endIndex;
    public int durationIndex;
    public int serviceRefIndex;
    public int serviceNameIndex;
    public int descriptionIndex;
    public int descriptionExtendedIndex;
    public int currentTimeIndex;
    public int eventIdIndex;
    public int movieIndex;
    public int timerIndex;
}

package app.livetv;

import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import app.model.ViewHolder;

/** Row holder of the player's channel list (ChannelListAdapter): the row's views and the now/next cursor's column indexes. */
public final class ChannelViewHolder extends ViewHolder {
    public TextView eventName;
    public TextView eventTime;
    public TextView eventAfter;
    public ImageButton logoImage;
    public Button logoButton;

    public int titleIndex;
    public int startIndex;
    public int endIndex;
    public int serviceRefIndex;
    public int durationIndex;
    public int serviceNameIndex;
    public int descriptionIndex;
    public int descriptionExtIndex;
    public int currentTimeIndex;
    public int eventIdIndex;
    public int nextTitleIndex;
    public int bouquetIndex;
}

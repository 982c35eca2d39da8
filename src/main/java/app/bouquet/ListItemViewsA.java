package app.bouquet;

import android.widget.ImageButton;
import android.widget.TextView;

import app.model.ViewHolder;

/**
 * Row holder of BouquetListAdapter: the row's views and the bouquet cursor's column indexes
 * (width: pos, flags: title, height: bouquetid, bouquetPosition: _id).
 */
public final class ListItemViewsA extends ViewHolder {
    public TextView titleText;
    public TextView subtitleText;
    public ImageButton infoButton;
    public ImageButton deleteButton;
    public ImageButton moveButton;

    public int width;
    public int flags;
    public int height;
    public int bouquetPosition;
}

package app.bouquet;

import android.widget.CheckBox;
import android.widget.TextView;

import app.model.ViewHolder;

/**
 * Row holder of the provider and bouquet service lists: the row's views and the cursor's column
 * indexes (bouquetPosition: title, width: ref, height: _id).
 */
public final class ListItemViewsB extends ViewHolder {
    public TextView titleText;
    /** Only in the service list's edit mode. */
    public CheckBox selectBox;

    public int bouquetPosition;
    public int width;
    public int height;
}

/*
 * Holds one row's views and cursor column positions, adding them to what EmptyEpgItem carries; it
 * has no behaviour, and other code sets and reads every field.
 */
package app.livetv;

import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.model.EmptyEpgItem;

/** Row holder of the live TV now/next list (EpgNowNextAdapter): the row's views and the cursor's column indexes. */
public final class NowNextViewHolder extends EmptyEpgItem {
    public TextView nameLabel;
    public TextView timeLabel;
    public TextView afterLabel;
    public TextView afterLabel2;
    public ImageButton logoImage;
    public Button logoButton;
    public ImageButton timerButton;
    public ImageButton movieButton;
    public ProgressBar progressBar;
    public LinearLayout leftLayout;

    /**
     * These ints stay 0 until assigned, and 0 is itself a valid column index, so each must be set
     * from the cursor before rows are bound with it.
     */
    public int titleColumn;
    public int startColumn;
    public int endColumn;
    public int serviceRefColumn;
    public int durationColumn;
    public int serviceNameColumn;
    public int descriptionColumn;
    public int descriptionExtendedColumn;
    public int currentTimeColumn;
    public int nextTitleColumn;
    public int bouquetColumn;
    public int eventIdColumn;
}

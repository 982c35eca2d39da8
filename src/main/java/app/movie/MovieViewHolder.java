package app.movie;

import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.model.EmptyEpgItem;

/** Row holder of the recordings list (MovieListViewAdapter): its views and the movies cursor's column indexes. */
public final class MovieViewHolder extends EmptyEpgItem {
    public TextView titleView;
    public TextView timeView;
    public TextView locationView;
    public TextView afterLabel;
    public ImageButton logoImage;
    public Button logoButton;
    public ImageButton detailButton;
    public LinearLayout leftLayout;
    public ProgressBar progressBar;

    public int title;
    public int file;
    public int size;
    public int sref;
    public int srefmulti;
    public int length;
    public int service;
    public int description;
    public int descriptionExt;
    public int path;
    public int time;
    public int cover;
    /** Column of the pid, set while a recording is being moved. */
    public int moving;
    public int seen;
    public int tags;
}

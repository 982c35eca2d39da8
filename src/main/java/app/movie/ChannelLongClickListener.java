/*
 * Runs the header update from the fragment's state: its root view, its pager adapter, the static
 * selected page and its file labels. Pages 0, 1 and 2 are trash, all and the default location,
 * each with its own count object on the adapter. Every higher page is another location, whose
 * position in the location tree is the page number minus two.
 */
package app.movie;

import android.widget.TextView;

import app.epg.AppController;
import de.zenrotec.dreamepg.player.R;

/**
 * UI-thread update of the recordings screen's header for the shown page: the size and number of
 * its recordings and the folder path (trash, all, the default location or another location).
 */
public final class ChannelLongClickListener implements Runnable {
    public final MovieFragment fragment;

    public ChannelLongClickListener(MovieFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        MovieFragment f = fragment;
        // With no view or adapter there is nothing to fill, so the header is left as it is.
        if (f.rootView == null || f.pagerAdapter == null) {
            return;
        }
        TextView sizeView = f.rootView.findViewById(R.id.textview_size);
        TextView filesView = f.rootView.findViewById(R.id.textview_files);
        MoviePagerAdapter adapter = f.pagerAdapter;
        // selectedPage is static, so every MovieFragment reads the same page.
        int page = MovieFragment.selectedPage;
        String file = f.fileLabel;
        String files = f.filesLabel;
        if (page == 0) {
            // A missing count shows an empty size, not "null GB".
            sizeView.setText(adapter.movieCountTrash != null ? adapter.movieCountTrash.getSizeGb() + " GB" : "");
            filesView.setText(adapter.getTrashCountLabel(file, files));
            f.buildFolderBreadcrumbs(f.mainActivity.getString(R.string.trash), null);
        } else if (page == 1) {
            sizeView.setText(adapter.movieCountAll != null ? adapter.movieCountAll.getSizeGb() + " GB" : "");
            filesView.setText(adapter.getAllCountLabel(file, files));
            f.buildFolderBreadcrumbs(f.mainActivity.getString(R.string.all), null);
        } else if (page == 2) {
            sizeView.setText(adapter.movieCountDefault != null ? adapter.movieCountDefault.getSizeGb() + " GB" : "");
            filesView.setText(adapter.getDefaultCountLabel(file, files));
            f.buildFolderBreadcrumbs(f.mainActivity.getString(R.string.location_default), null);
        } else {
            sizeView.setText(adapter.getSizeLabel(page));
            filesView.setText(adapter.getOtherCountLabel(page, file, files));
            if (f.locationTree != null) {
                String defaultDir = AppController.getInstance(f.mainActivity).getMovieDirectory(false);
                // Page 3 maps to tree position 1 and page 4 to position 2, because the three fixed
                // pages come first.
                f.buildFolderBreadcrumbs(f.locationTree.formatLocation(page - 2, f.mainActivity.getString(R.string.location_default), defaultDir),
                        f.locationTree.getLocationAtPosition(page - 2));
            }
        }
    }
}

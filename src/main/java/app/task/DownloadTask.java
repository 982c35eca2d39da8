/*
 * Describes a download by target folder, display name and source Uri, queued as a type 5 task. The
 * constructor fixes tag to empty and size to zero, and execute does nothing.
 */
package app.task;

import android.app.Activity;
import android.net.Uri;

public final class DownloadTask extends Task {
    public final Uri uri;
    public final String tag;
    public String folder;
    public final long size;
    public final String name2;

    public DownloadTask(String folder, String name, Uri uri) {
        super("Download ", 5);
        this.tag = "";
        this.folder = folder;
        // A non-null folder is normalized to end with a slash, so "media" becomes "media/"; a
        // folder already ending in one is kept, and null stays null.
        if (this.folder != null && !this.folder.endsWith("/")) {
            this.folder = this.folder + "/";
        }
        this.name2 = name;
        this.size = 0L;
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }

    public String getFolder() {
        return folder;
    }

    public String getTag() {
        return tag;
    }

    public long getSize() {
        return size;
    }

    public String getName2() {
        return name2;
    }

    @Override
    public void execute(android.app.Activity activity) {
    }
}

/*
 * Type 6 task that describes a folder by label, base URL, folder name and size, with the id
 * supplied by the caller. Only the constructor does any work, and execute is empty.
 */
package app.task;

import android.app.Activity;

public final class FolderTask extends Task {
    public String baseUrl;
    public final String label;
    public final String folder;
    public final long size;

    public FolderTask(String id, String label, String baseUrl, String folder, long size) {
        super(id, 6);
        this.label = label;
        this.baseUrl = baseUrl;
        // A non-null base URL gets a trailing slash, so "base" becomes "base/"; one already ending
        // in a slash is left as it is.
        if (this.baseUrl != null && !this.baseUrl.endsWith("/")) this.baseUrl = this.baseUrl + "/";
        this.folder = folder;
        this.size = size;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public long getSize() {
        return size;
    }

    public String getLabel() {
        return label;
    }

    public String getFolder() {
        return folder;
    }

    @Override
    public void execute(Activity activity) {
    }
}

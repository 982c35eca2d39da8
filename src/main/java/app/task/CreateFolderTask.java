/*
 * Handles the result of creating a folder named folderName inside parentPath. On success it
 * toasts, stores the new folder path as a location for the current profile and asks AppController
 * to update its locations. On failure it shows one of two error texts, chosen by the ftp_disabled
 * preference.
 */
package app.task;

import android.app.Activity;

import app.epg.AppController;
import app.main.Preferences;
import app.model.LocationList;
import de.zenrotec.dreamepg.player.R;

import java.text.MessageFormat;

public final class CreateFolderTask extends Task {
    public String parentPath;
    public final String folderName;

    public CreateFolderTask(String parentPath, String folderName) {
        super("Create folder", 2);
        this.parentPath = parentPath;
        this.folderName = folderName;
    }

    @Override
    public void execute(Activity activity) {
        if (success) {
            final String folderCreated = MessageFormat.format(activity.getString(R.string.folder_created), folderName);
            Task.showToast(activity, folderCreated, -1);

            // Add locally
            final LocationList locationlist = new LocationList();
            // This normalizes the field itself, so getParentPath returns the slash-terminated form
            // afterwards and a second run adds no second slash. For example, "/media/hdd" and
            // "rec" give "/media/hdd/rec".
            if (!parentPath.endsWith("/"))
                parentPath += "/";
            locationlist.locations.add(parentPath + folderName);
            // A LocationList holding just the new path is saved under the other-profile id from
            // Preferences.
            AppController.getInstance(activity).database.saveLocations(locationlist, Preferences.init(activity).getOtherProfileId());

            AppController.getInstance(activity).updateLocations(true);
        } else {
            // ftp_disabled defaults to true, so without a stored value the FTP-disabled text is
            // shown rather than the generic folder failure.
            if (Preferences.init(activity).getBoolean2("ftp_disabled", true))
                AppController.getInstance(activity).showErrorDialog(activity, activity.getString(R.string.picons_ftp_disabled), "", true);
            else
                AppController.getInstance(activity).showErrorDialog(activity, activity.getString(R.string.folder_failed), "", true);
        }
    }

    public final String getFolderName() {
        return folderName;
    }

    public final String getParentPath() {
        return parentPath;
    }
}

/*
 * Task with a caller-chosen id and type whose refresh hook calls saveLocations twice on the Tags
 * key: first with DATA_UPDATE_FINISH_OTHER, then with TAGS_UPDATED.
 */
package app.task;

import android.content.Context;

import app.epg.AppController;

public final class TagsUpdateTask extends Task {

    public TagsUpdateTask(String id, int type) {
        super(id, type);
    }

    @Override
    public void refresh(Context context) {
        AppController.getInstance(context).saveLocations("Tags", "DATA_UPDATE_FINISH_OTHER");
        AppController.getInstance(context).saveLocations("Tags", "TAGS_UPDATED");
    }
}

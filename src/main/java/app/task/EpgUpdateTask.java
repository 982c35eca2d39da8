/*
 * Type 4 task that holds a service list for an EPG data update. Its refresh hook reports
 * completion by calling saveLocations with the EPG key and DATA_UPDATE_FINISH_OTHER.
 */
package app.task;

import android.content.Context;

import app.epg.AppController;
import app.model.ServiceList;

public final class EpgUpdateTask extends Task {

    public ServiceList channelList;

    public EpgUpdateTask(String id, ServiceList channelList) {
        super(id, 4);
        this.channelList = channelList;
    }

    public ServiceList getChannelList() {
        return channelList;
    }

    @Override
    public void refresh(Context context) {
        AppController.getInstance(context).saveLocations("EPG", "DATA_UPDATE_FINISH_OTHER");
    }
}

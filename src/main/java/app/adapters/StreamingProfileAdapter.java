/*
 * Backs a spinner of streaming profile names whose first entry is always the fixed label "htsp".
 * The constructor adds that entry and starts LoadProfilesTask on the AppController thread pool.
 * onPostExecute appends each loaded profile's name to the adapter and keeps the ProfileEntry
 * objects in profiles. Afterwards it broadcasts SPINNER_STREAMINGPROFILES_AVAILABLE. Because
 * doInBackground always yields an empty list, "htsp" stays the only item.
 */
package app.adapters;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.ArrayAdapter;

import androidx.appcompat.app.AppCompatActivity;

import app.epg.AppController;
import app.epg.DreamEpgConnection;
import app.profile.ProfileEntry;

import de.zenrotec.dreamepg.player.R;

import java.util.ArrayList;
import java.util.Iterator;

public final class StreamingProfileAdapter extends ArrayAdapter {
    public final Context context;
    /**
     * Holds the loaded ProfileEntry objects. Entry k corresponds to adapter position k+1, because
     * "htsp" occupies position 0.
     */
    public final ArrayList<ProfileEntry> profiles;


    public static final class LoadProfilesTask extends AsyncTask {
        public final StreamingProfileAdapter adapter;
        public ArrayList loadedProfiles;


        public LoadProfilesTask(StreamingProfileAdapter a) {
            this.adapter = a;
        }


        public final void onPreExecute() {
        }


        public final Object doInBackground(Object[] params) {
            DreamEpgConnection.getInstance();
            // No profiles are loaded; only the default entry remains
            this.loadedProfiles = new ArrayList();
            return null;
        }

        public final void onPostExecute(Object result) {
            StreamingProfileAdapter streamingProfileAdapter = this.adapter;
            ArrayList profiles = this.loadedProfiles;
            // Only profiles is cleared, not the adapter, so "htsp" keeps position 0 and names are
            // appended after it.
            streamingProfileAdapter.profiles.clear();
            Iterator it;
            if (profiles != null) {
                it = profiles.iterator();
                while (it.hasNext()) {
                    streamingProfileAdapter.add(((ProfileEntry) it.next()).name);
                }
                streamingProfileAdapter.profiles.addAll(profiles);
            }
            // Sent even when nothing was loaded, so listeners waiting for this event are always
            // released.
            AppController.getInstance(streamingProfileAdapter.context).saveLocations("", "SPINNER_STREAMINGPROFILES_AVAILABLE");
        }
    }


    public StreamingProfileAdapter(AppCompatActivity context) {
        super(context, R.layout.custom_spinner);
        this.profiles = new ArrayList<>();
        this.context = context;
        add("htsp");
        setDropDownViewResource(17367049);
        new LoadProfilesTask(this).executeOnExecutor(AppController.getInstance(context).getThreadPool(), new Void[0]);
    }


    /**
     * Both negative and too-large positions return an empty string, so callers never get an
     * exception for a bad index.
     */
    public final Object getItem(int position) {
        if (position < getCount()) {
            if (position >= 0) {
                return (String) super.getItem(position);
            }
        }
        return "";
    }
}

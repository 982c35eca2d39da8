package nowplaying;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import app.datepicker.DreamFragment;
import app.epg.AppController;
import app.main.Preferences;
import app.model.EpgEvent;
import app.remote.RemoteControlFragment;
import app.task.PreviewTask;
import app.task.RefreshTask;
import app.task.TaskManager;
import de.zenrotec.dreamepg.player.R;

/**
 * Screen of what the receiver shows now: the running event of the current service, and with the
 * preview on a screenshot below it.
 */
public final class NowPlayingFragment extends DreamFragment implements PropertyChangeListener {
    public View contentView;
    public EpgEvent nowPlaying;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppController.getInstance(mainActivity).addListener(this);
        contentView = inflater.inflate(R.layout.fragment_nowplaying, container, false);
        contentView.findViewById(R.id.tableRowNowPlaying).setVisibility(View.GONE);
        return contentView;
    }

    @Override
    public void onDestroyView() {
        AppController.getInstance(mainActivity).removeListener(this);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    /** Asks the receiver for its current event; ACTIVE_EVENT_INFORMATION brings it. */
    @Override
    public void refresh() {
        if (contentView == null) {
            return;
        }
        contentView.findViewById(R.id.progressBarLoadingTV).setVisibility(View.VISIBLE);
        TaskManager.getInstance(mainActivity).addTask(new RefreshTask(4));
    }

    @Override
    public void propertyChange(final PropertyChangeEvent event) {
        if (!isCurrentFragment() || contentView == null) {
            return;
        }
        if ("ACTIVE_EVENT_INFORMATION".equals(event.getPropertyName())) {
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    contentView.findViewById(R.id.progressBarLoadingTV).setVisibility(View.GONE);
                    nowPlaying = (EpgEvent) event.getNewValue();
                    contentView.findViewById(R.id.tableRowNowPlaying).setVisibility(View.VISIBLE);
                    RemoteControlFragment.bindNowPlaying(nowPlaying, contentView, mainActivity, NowPlayingFragment.this, false, false);
                    boolean preview = Preferences.getInstance().getBoolean2("check_showpreview_nowplaying", true);
                    contentView.findViewById(R.id.imageViewScreenshot).setVisibility(preview ? View.VISIBLE : View.GONE);
                    if (preview) {
                        TaskManager.getInstance(mainActivity).addTask(new PreviewTask(AppController.getInstance(mainActivity).getFreeTunersFromView(),
                                Preferences.getInstance().getBoolean2("check_screen_video_nowplaying", true),
                                Preferences.getInstance().getBoolean2("check_screen_osd_nowplaying", true)));
                    }
                }
            });
        } else if ("ACTIVE_SCREENSHOT".equals(event.getPropertyName()) && event.getNewValue() != null) {
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((ImageView) contentView.findViewById(R.id.imageViewScreenshot)).setImageBitmap((Bitmap) event.getNewValue());
                }
            });
        } else if ("VIEWSETTINGS_CHANGED".equals(event.getPropertyName())) {
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refresh();
                }
            });
        }
    }

    @Override
    public String getTitle() {
        return mainActivity.getString(R.string.now_playing);
    }

    @Override
    public View getContentView() {
        return contentView;
    }

    @Override
    public EpgEvent getCurrentEvent() {
        return nowPlaying;
    }

    @Override
    public List<EpgEvent> getEvents() {
        ArrayList<EpgEvent> events = new ArrayList<>();
        if (nowPlaying != null) {
            events.add(nowPlaying);
        }
        return events;
    }

    /** Nothing is selected on this screen. */
    @Override
    public void onFinishAction() {
    }
}

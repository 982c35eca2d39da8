package screenshot;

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
import app.task.PreviewTask;
import app.task.TaskManager;
import de.zenrotec.dreamepg.player.R;

/**
 * Screen showing a screenshot of the receiver (picture and/or OSD, per the view settings),
 * taken again on every refresh.
 */
public final class ScreenshotFragment extends DreamFragment implements PropertyChangeListener {
    public View contentView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppController.getInstance(mainActivity).addListener(this);
        contentView = inflater.inflate(R.layout.fragment_screenshot, container, false);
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

    @Override
    public void refresh() {
        if (contentView == null) {
            return;
        }
        contentView.findViewById(R.id.progressBarLoadingTV).setVisibility(View.VISIBLE);
        TaskManager.getInstance(mainActivity).addTask(new PreviewTask(AppController.getInstance(mainActivity).getFreeTunersFromView(),
                Preferences.getInstance().getBoolean2("check_screen_video_screenshot", true),
                Preferences.getInstance().getBoolean2("check_screen_osd_screenshot", true)));
    }

    @Override
    public void propertyChange(final PropertyChangeEvent event) {
        if (!isCurrentFragment() || contentView == null) {
            return;
        }
        if ("ACTIVE_SCREENSHOT".equals(event.getPropertyName())) {
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    contentView.findViewById(R.id.progressBarLoadingTV).setVisibility(View.GONE);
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
        return mainActivity.getString(R.string.screenshot);
    }

    @Override
    public View getContentView() {
        return contentView;
    }

    @Override
    public EpgEvent getCurrentEvent() {
        return null;
    }

    @Override
    public List<EpgEvent> getEvents() {
        return new ArrayList<>();
    }

    /** Nothing is selected on this screen. */
    @Override
    public void onFinishAction() {
    }
}

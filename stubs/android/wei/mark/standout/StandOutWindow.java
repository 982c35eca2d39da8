package wei.mark.standout;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import java.util.LinkedHashSet;
import java.util.Set;

import wei.mark.standout.ui.Window;

/**
 * Stand-in of StandOut's floating window service: it opens, hides and closes windows (ui.Window)
 * in the WindowManager on SHOW / HIDE / CLOSE / CLOSE_ALL / SEND_DATA intents, keeps them in the
 * cache h, holds a foreground notification while any is open, and calls the subclass hooks. The
 * hooks carry the one-letter names the app's subclass overrides:
 * C() app name, s() app icon, f(frame) content of a window, y(id) its layout, r() its flags,
 * F() window title, B()/w()/u(id) title, text and intent of the notification (z(id) replaces it),
 * A() intent of the notification of hidden windows, D(id)/x() show and hide animations,
 * I()/L()/v() after a window was shown, hidden, brought to front, K(window) after it was resized,
 * J(requestCode) for sent data, H() after the last window closed, i() maximize from the title bar,
 * d() debug logging; q() lists the open ids, O(title) retitles, E(...) makes a SHOW intent.
 */
public abstract class StandOutWindow extends Service {
    public static final String ACTION_SHOW = "SHOW";
    public static final String ACTION_HIDE = "HIDE";
    public static final String ACTION_CLOSE = "CLOSE";
    public static final String ACTION_CLOSE_ALL = "CLOSE_ALL";
    public static final String ACTION_SEND_DATA = "SEND_DATA";
    private static final String CHANNEL = "standout";

    /** The open windows of every StandOutWindow class. */
    public static final WindowCache h = new WindowCache();

    private WindowManager windowManager;
    private boolean foreground;
    private String title;

    /** A SHOW intent for window id of cls, with what the window plays. */
    public static Intent E(Context context, Class<?> cls, int id, String url, String serviceName,
                           boolean invisible, float moviePosition, int moviePositionEvent, boolean isMovie, String audioTrack,
                           String serviceRef, String bouquet, int duration) {
        return new Intent(context, cls).setAction(ACTION_SHOW).putExtra("id", id).putExtra("url", url)
                .putExtra("svc", serviceName).putExtra("invisible", invisible).putExtra("movieposition", moviePosition)
                .putExtra("moviepositionevent", moviePositionEvent).putExtra("ismovie", isMovie)
                .putExtra("audiotrack", audioTrack).putExtra("sRef", serviceRef).putExtra("bq", bouquet)
                .putExtra("duration", duration);
    }

    public abstract String C();

    public abstract int s();

    public abstract void f(FrameLayout frame);

    public abstract StandOutLayoutParams y(int id);

    public int r() {
        return 0;
    }

    public String F() {
        return title != null ? title : C();
    }

    public String B() {
        return C();
    }

    public String w() {
        return "";
    }

    public Intent u(int id) {
        return null;
    }

    public Notification z(int id) {
        return null;
    }

    public Intent A() {
        return null;
    }

    public Animation D(int id) {
        return AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
    }

    public Animation x() {
        return AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
    }

    public void H() {
    }

    public void I() {
    }

    public void L() {
    }

    public void v() {
    }

    public void J(int requestCode) {
    }

    public void K(Window window) {
    }

    public void i() {
    }

    public boolean d() {
        return false;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            int id = intent.getIntExtra("id", 0);
            String action = intent.getAction();
            if (d())
                Log.d("StandOutWindow", action + " " + id);
            if (ACTION_CLOSE.equals(action))
                close(id);
            else if (ACTION_CLOSE_ALL.equals(action))
                closeAll();
            else if (ACTION_HIDE.equals(action))
                hide(id);
            else if (ACTION_SEND_DATA.equals(action))
                J(intent.getIntExtra("requestCode", 0));
            else
                show(id);
        }
        return START_NOT_STICKY;
    }

    private SparseArray<Window> windows() {
        return h.of(getClass());
    }

    private WindowManager windowManager() {
        if (windowManager == null)
            windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        return windowManager;
    }

    /** Ids of this class's open windows. */
    public Set<Integer> q() {
        Set<Integer> ids = new LinkedHashSet<>();
        for (int i = 0; i < windows().size(); i++)
            ids.add(windows().keyAt(i));
        return ids;
    }

    /** Opens window id, or shows it again when hidden. */
    public void show(int id) {
        Window window = windows().get(id);
        if (window == null) {
            window = new Window(this, id);
            windows().put(id, window);
        } else if (!window.hidden) {
            bringToFront(id);
            return;
        }
        window.hidden = false;
        if (window.getParent() == null)
            windowManager().addView(window, window.params);
        Animation animation = D(id);
        if (animation != null)
            window.body.startAnimation(animation);
        notifyForeground(id);
        I();
    }

    /** Takes window id off the screen when it allows hiding; the notification then opens A(). */
    public void hide(int id) {
        Window window = windows().get(id);
        if (window == null || window.hidden || (window.flags & wei.mark.standout.constants.StandOutFlags.FLAG_WINDOW_HIDE_ENABLE) == 0)
            return;
        window.hidden = true;
        removeAnimated(window);
        notifyForeground(id);
        L();
    }

    /** Closes window id; after the last one the service stops. */
    public void close(int id) {
        Window window = windows().get(id);
        if (window == null)
            return;
        windows().remove(id);
        if (!window.hidden)
            removeAnimated(window);
        if (windows().size() == 0) {
            H();
            stopForeground(true);
            foreground = false;
            stopSelf();
        }
    }

    /** Plays the hide animation x(), then takes the window out of the WindowManager. */
    private void removeAnimated(final Window window) {
        Animation animation = x();
        if (animation != null)
            window.body.startAnimation(animation);
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (window.getParent() != null && (window.hidden || windows().get(window.id) != window))
                    windowManager().removeView(window);
            }
        }, animation != null ? animation.getDuration() : 0);
    }

    public void closeAll() {
        for (Integer id : q())
            close(id);
    }

    /** Puts window id in front of the other windows. */
    public void bringToFront(int id) {
        Window window = windows().get(id);
        if (window == null || window.hidden)
            return;
        if (window.getParent() != null)
            windowManager().removeView(window);
        windowManager().addView(window, window.params);
        v();
    }

    /** Moves or resizes a window to its params. */
    public void updateViewLayout(Window window) {
        if (!window.hidden)
            windowManager().updateViewLayout(window, window.params);
    }

    /** Sets the title of the windows and of the notification. */
    public void O(String title) {
        this.title = title;
        for (int i = 0; i < windows().size(); i++)
            windows().valueAt(i).setTitle(F());
        if (foreground && windows().size() > 0)
            notifyForeground(windows().keyAt(0));
    }

    private void notifyForeground(int id) {
        Notification notification = z(id);
        if (notification == null) {
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            Notification.Builder builder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                manager.createNotificationChannel(new NotificationChannel(CHANNEL, C(), NotificationManager.IMPORTANCE_LOW));
                builder = new Notification.Builder(this, CHANNEL);
            } else {
                builder = new Notification.Builder(this);
            }
            Window window = windows().get(id);
            boolean hidden = window != null && window.hidden;
            Intent intent = hidden ? A() : u(id);
            builder.setSmallIcon(s()).setContentTitle(hidden ? F() : B()).setContentText(w()).setOngoing(true);
            if (intent != null)
                builder.setContentIntent(PendingIntent.getService(this, id, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            notification = builder.build();
        }
        startForeground(getClass().hashCode(), notification);
        foreground = true;
    }

    @Override
    public void onDestroy() {
        for (Integer id : q()) {
            Window window = windows().get(id);
            windows().remove(id);
            if (window.getParent() != null)
                windowManager().removeView(window);
        }
        super.onDestroy();
    }

    /** Size and place of a window: w x h at x (top of the screen), at most maxWidth x maxHeight when resized (0: no limit). */
    public static class StandOutLayoutParams extends WindowManager.LayoutParams {
        public final int id;
        public int maxWidth, maxHeight;

        public StandOutLayoutParams(int id, int w, int h, int xpos, int maxWidth, int maxHeight) {
            super(w, h, Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? TYPE_APPLICATION_OVERLAY : TYPE_PHONE,
                    FLAG_NOT_TOUCH_MODAL | FLAG_LAYOUT_NO_LIMITS, android.graphics.PixelFormat.TRANSLUCENT);
            this.id = id;
            this.x = xpos;
            this.y = 0;
            this.maxWidth = maxWidth;
            this.maxHeight = maxHeight;
            this.gravity = Gravity.TOP | Gravity.LEFT;
        }
    }
}

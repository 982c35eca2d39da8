package wei.mark.standout.ui;

import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import wei.mark.standout.StandOutWindow;
import wei.mark.standout.constants.StandOutFlags;

/**
 * Stand-in of StandOut's window: a view tree put into the WindowManager by StandOutWindow, with
 * the content the service makes in body, an optional title bar, and the moving, resizing, tapping
 * and focus behaviour its flags ask for.
 */
public class Window extends FrameLayout {
    public final int id;
    public final int flags;
    public final StandOutWindow.StandOutLayoutParams params;
    public final FrameLayout body;
    /** Off the screen, but still open. */
    public boolean hidden;

    private final StandOutWindow service;
    private TextView titleView;
    private float downX, downY;
    private int startX, startY, startW, startH;
    private boolean dragging, resizing;

    public Window(StandOutWindow service, int id) {
        super(service);
        this.service = service;
        this.id = id;
        this.flags = service.r();
        this.params = service.y(id);
        if (has(StandOutFlags.FLAG_WINDOW_FOCUSABLE_DISABLE))
            params.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        LinearLayout column = new LinearLayout(service);
        column.setOrientation(LinearLayout.VERTICAL);
        if (has(StandOutFlags.FLAG_DECORATION_SYSTEM))
            column.addView(titleBar());
        body = new FrameLayout(service);
        column.addView(body, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        addView(column, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        service.f(body);
    }

    private boolean has(int flag) {
        return (flags & flag) != 0;
    }

    private View titleBar() {
        LinearLayout bar = new LinearLayout(getContext());
        bar.setBackgroundColor(Color.DKGRAY);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        titleView = new TextView(getContext());
        titleView.setTextColor(Color.WHITE);
        titleView.setText(service.F());
        bar.addView(titleView, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        bar.addView(button("\u25a1", new OnClickListener() {
            @Override
            public void onClick(View v) {
                service.i();
            }
        }));
        if (has(StandOutFlags.FLAG_WINDOW_HIDE_ENABLE))
            bar.addView(button("_", new OnClickListener() {
                @Override
                public void onClick(View v) {
                    service.hide(id);
                }
            }));
        bar.addView(button("\u00d7", new OnClickListener() {
            @Override
            public void onClick(View v) {
                service.close(id);
            }
        }));
        return bar;
    }

    private Button button(String text, OnClickListener listener) {
        Button b = new Button(getContext());
        b.setText(text);
        b.setOnClickListener(listener);
        return b;
    }

    public void setTitle(String title) {
        if (titleView != null)
            titleView.setText(title);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        service.K(this);
    }

    /** Takes the gesture from the content once it moves the window or starts at the resize corner. */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getRawX();
            downY = event.getRawY();
            startX = params.x;
            startY = params.y;
            startW = getWidth();
            startH = getHeight();
            float corner = 24 * getResources().getDisplayMetrics().density;
            resizing = has(StandOutFlags.FLAG_WINDOW_RESIZE_ENABLE) && event.getX() > getWidth() - corner && event.getY() > getHeight() - corner;
            dragging = false;
            return resizing;
        }
        if (event.getAction() == MotionEvent.ACTION_MOVE && has(StandOutFlags.FLAG_BODY_MOVE_ENABLE) && moved(event))
            dragging = true;
        return dragging || resizing;
    }

    private boolean moved(MotionEvent event) {
        int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        return Math.abs(event.getRawX() - downX) > slop || Math.abs(event.getRawY() - downY) > slop;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int dx = (int) (event.getRawX() - downX), dy = (int) (event.getRawY() - downY);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                onInterceptTouchEvent(event);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (resizing) {
                    params.width = limit(startW + dx, params.maxWidth);
                    params.height = limit(startH + dy, params.maxHeight);
                } else if (has(StandOutFlags.FLAG_BODY_MOVE_ENABLE) && (dragging || moved(event))) {
                    dragging = true;
                    params.x = startX + dx;
                    params.y = startY + dy;
                } else {
                    return true;
                }
                keepOnScreen();
                service.updateViewLayout(this);
                return true;
            case MotionEvent.ACTION_UP:
                if (!dragging && !resizing)
                    tapped();
                dragging = false;
                resizing = false;
                return true;
            default:
                return true;
        }
    }

    private void tapped() {
        if (has(StandOutFlags.FLAG_WINDOW_BRING_TO_FRONT_ON_TAP))
            service.bringToFront(id);
    }

    /** A focused window is tinted unless its flags turn the indicator off. */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (!has(StandOutFlags.FLAG_WINDOW_FOCUS_INDICATOR_DISABLE))
            setForeground(hasFocus ? new android.graphics.drawable.ColorDrawable(0x3333b5e5) : null);
    }

    private int limit(int size, int max) {
        int min = (int) (48 * getResources().getDisplayMetrics().density);
        return Math.max(min, max > 0 ? Math.min(size, max) : size);
    }

    private void keepOnScreen() {
        if (!has(StandOutFlags.FLAG_WINDOW_EDGE_LIMITS_ENABLE))
            return;
        DisplayMetrics screen = getResources().getDisplayMetrics();
        int w = params.width > 0 ? params.width : getWidth(), h = params.height > 0 ? params.height : getHeight();
        params.width = Math.min(w, screen.widthPixels);
        params.height = Math.min(h, screen.heightPixels);
        params.x = Math.max(0, Math.min(params.x, screen.widthPixels - params.width));
        params.y = Math.max(0, Math.min(params.y, screen.heightPixels - params.height));
    }
}

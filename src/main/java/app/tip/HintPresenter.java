package app.tip;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.epg.AppController;

/**
 * Shows a hint in a popup: below its anchor for a TipView, centred on the screen otherwise. The
 * hint closes when tapped, on a tap outside when dismissable, and after a few seconds unless
 * sticky; the listener then hears of it.
 */
public final class HintPresenter {
    /** How long a hint that is not sticky stays. */
    public static final long SHOW_TIME_MS = 6000;

    /** Told once when a shown hint has closed. */
    public interface Listener {
        void onHintDismissed(HintItem hint);
    }

    public static void show(final Activity activity, final HintItem hint, final Listener listener) {
        if (activity == null || activity.isFinishing()) {
            if (listener != null) {
                listener.onHintDismissed(hint);
            }
            return;
        }
        int padding = AppController.dpToPx(12);
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.argb(230, 33, 33, 33));
        background.setCornerRadius(padding / 2f);
        background.setStroke(AppController.dpToPx(2), hint.color);
        content.setBackground(background);

        TextView title = new TextView(activity);
        title.setText(hint.title);
        title.setTextColor(hint.color);
        title.setTypeface(null, Typeface.BOLD);
        title.setTextSize(16);
        content.addView(title);
        TextView message = new TextView(activity);
        message.setText(hint.message);
        message.setTextColor(hint.color);
        message.setTextSize(14);
        content.addView(message);

        final PopupWindow popup = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        popup.setOutsideTouchable(hint.dismissable);
        popup.setFocusable(hint.dismissable);
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (listener != null) {
                    listener.onHintDismissed(hint);
                }
            }
        });
        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
            }
        });

        View anchor = hint instanceof TipView ? ((TipView) hint).anchor : null;
        try {
            if (anchor != null && anchor.getWindowToken() != null) {
                popup.showAsDropDown(anchor);
            } else {
                popup.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
            }
        } catch (Exception e) {
            // No window to show it in: counts as closed at once
            AppController.logException("Exception showing hint", e);
            if (listener != null) {
                listener.onHintDismissed(hint);
            }
            return;
        }
        if (!hint.sticky) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (popup.isShowing()) {
                        try {
                            popup.dismiss();
                        } catch (Exception e) {
                            // The window went away with its activity
                        }
                    }
                }
            }, SHOW_TIME_MS);
        }
    }

    /** A hint needs an activity to show in; without one this fails. */
    public static void showWithoutActivity(HintItem hint, Listener listener) {
        throw new NullPointerException("A hint needs an activity: " + (hint != null ? hint.title : null));
    }
}

package de.zenrotec.dreamplayer.exo.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/** A video surface drawn larger than its layout size by a scale factor, so that a zoomed picture is cropped by its parent. */
public class ScaledVideoView extends SurfaceView {
    public double scaleFactor = 1.0;

    public ScaledVideoView(Context context) {
        super(context);
    }

    public ScaledVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScaleFactor(double scaleFactor) {
        if (this.scaleFactor != scaleFactor) {
            this.scaleFactor = scaleFactor;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (scaleFactor != 1.0)
            setMeasuredDimension((int) (getMeasuredWidth() * scaleFactor), (int) (getMeasuredHeight() * scaleFactor));
    }
}

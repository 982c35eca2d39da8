package com.heinrichreimersoftware.materialintro.view;

import android.content.Context;
import android.util.AttributeSet;

import app.ui.pager.SwipeControlViewPager;

/** Stand-in of material-intro's slide pager: a ViewPager whose swipes either way can be switched off. */
public class FadeableViewPager extends SwipeControlViewPager {
    public FadeableViewPager(Context context) {
        this(context, null);
    }

    public FadeableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

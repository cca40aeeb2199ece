/*
 * A ViewPager with its touch handling switched off, so the user cannot drag between pages; a page
 * changes only when code calls setCurrentItem.
 */
package com.TalviMex.android.examprep.customviews;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/** A ViewPager that ignores swipes: its pages change only through setCurrentItem (the hosts' buttons). */
public class NonSwipeableViewPager extends ViewPager {

    public NonSwipeableViewPager(Context context) {
        super(context);
    }

    public NonSwipeableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false never claims a gesture from the child views, so taps still reach the
        // page content.
        return false;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false here also skips ViewPager's own drag and fling handling.
        return false;
    }
}

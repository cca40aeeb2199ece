/*
 * Draws one square child view per pager page and recolours and rescales the squares whenever the
 * pager reports a newly selected page. initializeWith builds the squares and attaches the
 * listener, reset detaches it and removes them, and select paints the state. The pager and the
 * listener are the state these calls share.
 */
package com.TalviMex.android.examprep.splittransformation;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/** A row of small squares, one per page of a ViewPager; the current page's square is highlighted. */
public class SquareViewPagerIndicator extends LinearLayout {

    private static final int SELECTED = Color.WHITE;
    /**
     * Black at 0x66 of 0xFF alpha, about 40% opaque.
     */
    private static final int UNSELECTED = 0x66000000;

    private ViewPager pager;
    /**
     * One listener instance is kept in a field so reset can remove exactly the one initializeWith
     * added.
     */
    private final ViewPager.OnPageChangeListener listener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            select(position);
        }
    };

    public SquareViewPagerIndicator(Context context) {
        this(context, null);
    }

    public SquareViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    public void initializeWith(ViewPager viewPager) {
        // Detaches any earlier pager first, so calling this twice does not leave two listeners or
        // double the squares.
        reset();
        pager = viewPager;
        PagerAdapter adapter = viewPager.getAdapter();
        // With no adapter there are no squares. The count is read only here, so a changed page
        // count needs another call.
        int count = adapter == null ? 0 : adapter.getCount();
        // Sizes in pixels from dp: at density 2.0 a square is 16 px with 8 px margins.
        int size = dp(8), margin = dp(4);
        for (int i = 0; i < count; i++) {
            View square = new View(getContext());
            LayoutParams lp = new LayoutParams(size, size);
            lp.setMargins(margin, margin, margin, margin);
            addView(square, lp);
        }
        // Paints the starting state at once, since the listener fires only on later page changes.
        select(viewPager.getCurrentItem());
        viewPager.addOnPageChangeListener(listener);
    }

    public void reset() {
        if (pager != null) {
            pager.removeOnPageChangeListener(listener);
            pager = null;
        }
        removeAllViews();
    }

    private void select(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            View square = getChildAt(i);
            boolean current = i == position;
            square.setBackgroundColor(current ? SELECTED : UNSELECTED);
            // Scaling changes only the drawing, not the layout. An 8 dp square grows to 10 dp, 1
            // dp on each side, which stays within its 4 dp margin.
            float scale = current ? 1.25f : 1f;
            square.setScaleX(scale);
            square.setScaleY(scale);
        }
    }

    private int dp(int value) {
        // Rounds to the nearest pixel; for example, 4 dp at density 1.5 gives 6.
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}

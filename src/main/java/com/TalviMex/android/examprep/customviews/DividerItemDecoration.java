/*
 * Reserves space for the divider in getItemOffsets and paints it in onDraw at the matching spot,
 * applying the same position rules in both so the painted divider fills the gap. Orientation comes
 * from the LinearLayoutManager, and any other manager is treated as vertical. The divider's
 * thickness is its intrinsic height or width, or 1 px when that is not positive.
 */
package com.TalviMex.android.examprep.customviews;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws the given drawable between the rows of a RecyclerView (or between columns when its
 * LinearLayoutManager is horizontal). showFirstDivider adds one before the first item and
 * showLastDivider one after the last. A null drawable draws nothing.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private final Drawable mDivider;
    private final boolean mShowFirstDivider;
    private final boolean mShowLastDivider;

    public DividerItemDecoration(Drawable divider, boolean showFirstDivider, boolean showLastDivider) {
        this.mDivider = divider;
        this.mShowFirstDivider = showFirstDivider;
        this.mShowLastDivider = showLastDivider;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        if (mDivider == null) return;
        int position = parent.getChildAdapterPosition(view);
        // A view with no adapter position, for example one being removed, gets no space.
        if (position == RecyclerView.NO_POSITION) return;
        // Uses the state's item count rather than the child count, so the last item is recognised
        // even when only some rows are on screen.
        int count = state.getItemCount();
        boolean vertical = getOrientation(parent) == LinearLayoutManager.VERTICAL;
        int size = vertical ? dividerHeight() : dividerWidth();

        int before = (position == 0 && mShowFirstDivider) ? size : 0;
        // Every item but the last gets a divider after it, and the last gets one only when
        // showLastDivider is set; with 3 items and both flags false, positions 0 and 1 get space
        // below and position 2 gets none, giving 2 dividers.
        int after = (position < count - 1 || mShowLastDivider) ? size : 0;
        if (vertical) {
            outRect.top = before;
            outRect.bottom = after;
        } else {
            outRect.left = before;
            outRect.right = after;
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (mDivider == null) return;
        int childCount = parent.getChildCount();
        if (childCount == 0) return;
        int itemCount = state.getItemCount();
        boolean vertical = getOrientation(parent) == LinearLayoutManager.VERTICAL;

        if (vertical) {
            int left = parent.getPaddingLeft();
            int right = parent.getWidth() - parent.getPaddingRight();
            int height = dividerHeight();
            for (int i = 0; i < childCount; i++) {
                View child = parent.getChildAt(i);
                int position = parent.getChildAdapterPosition(child);
                if (position == RecyclerView.NO_POSITION) continue;
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                // Adding the translation moves the divider with the child while it animates.
                int ty = Math.round(child.getTranslationY());
                if (position == 0 && mShowFirstDivider) {
                    // The first divider ends just above the child's top margin, filling the space
                    // reserved before position 0.
                    int bottom = child.getTop() - params.topMargin + ty;
                    mDivider.setBounds(left, bottom - height, right, bottom);
                    mDivider.draw(c);
                }
                if (position < itemCount - 1 || mShowLastDivider) {
                    // Starts just past the bottom margin, inside the space getItemOffsets
                    // reserved.
                    int top = child.getBottom() + params.bottomMargin + ty;
                    mDivider.setBounds(left, top, right, top + height);
                    mDivider.draw(c);
                }
            }
        } else {
            int top = parent.getPaddingTop();
            int bottom = parent.getHeight() - parent.getPaddingBottom();
            int width = dividerWidth();
            for (int i = 0; i < childCount; i++) {
                View child = parent.getChildAt(i);
                int position = parent.getChildAdapterPosition(child);
                if (position == RecyclerView.NO_POSITION) continue;
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                int tx = Math.round(child.getTranslationX());
                if (position == 0 && mShowFirstDivider) {
                    int right = child.getLeft() - params.leftMargin + tx;
                    mDivider.setBounds(right - width, top, right, bottom);
                    mDivider.draw(c);
                }
                if (position < itemCount - 1 || mShowLastDivider) {
                    // Mirrors the vertical case along x: the divider sits right of each column's
                    // right margin.
                    int left = child.getRight() + params.rightMargin + tx;
                    mDivider.setBounds(left, top, left + width, bottom);
                    mDivider.draw(c);
                }
            }
        }
    }

    private int dividerHeight() {
        int h = mDivider.getIntrinsicHeight();
        // Drawables with no intrinsic size report a non-positive value (a ColorDrawable reports
        // -1), so they are still drawn as a 1 px line.
        return h > 0 ? h : 1;
    }

    private int dividerWidth() {
        int w = mDivider.getIntrinsicWidth();
        return w > 0 ? w : 1;
    }

    private int getOrientation(RecyclerView parent) {
        RecyclerView.LayoutManager lm = parent.getLayoutManager();
        if (lm instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) lm).getOrientation();
        }
        return LinearLayoutManager.VERTICAL;
    }
}

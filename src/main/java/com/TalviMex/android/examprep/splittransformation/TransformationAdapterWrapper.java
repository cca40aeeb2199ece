/*
 * Delegates every adapter duty to the wrapped adapter while putting each of its pages inside a
 * TileFrame; the Page pair ties the frame the pager sees to the object the wrapped adapter
 * returned. The pager calls transformPage for each frame, turning the scroll position into a
 * progress value. The frame then draws a cached snapshot as displaced, rotated, fading tiles and
 * drops the snapshot once the page is at rest. Change notices from the wrapped adapter are
 * forwarded through a registered observer so the pager refreshes.
 */
package com.TalviMex.android.examprep.splittransformation;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Wraps a PagerAdapter: each page is put in a frame that, while the pager scrolls, draws a snapshot
 * of the page cut into rows x columns tiles. The tiles of the page leaving fly apart and fade, those
 * of the page coming in fly together, following the scroll offset. Set it as the adapter and as
 * the page transformer of the same ViewPager.
 */
public class TransformationAdapterWrapper extends PagerAdapter implements ViewPager.PageTransformer {

    private final Context context;
    private final PagerAdapter adapter;
    private final int rows, columns, marginTop;
    private final float bitmapScale;

    /**
     * Clamps builder values: rows and columns below 1 become 1, a negative margin becomes 0, and a
     * scale of 0 or less becomes 1.
     */
    private TransformationAdapterWrapper(Builder b) {
        context = b.context;
        adapter = b.adapter;
        rows = Math.max(1, b.rows);
        columns = Math.max(1, b.columns);
        marginTop = Math.max(0, b.marginTop);
        bitmapScale = b.bitmapScale > 0f ? b.bitmapScale : 1f;
        // Forwards the wrapped adapter's change notices, so notifyDataSetChanged on it also
        // refreshes the pager that holds this wrapper.
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override public void onChanged() { notifyDataSetChanged(); }
            @Override public void onInvalidated() { notifyDataSetChanged(); }
        });
    }

    public static Builder wrap(Context context, PagerAdapter adapter) {
        return new Builder(context, adapter);
    }

    public static final class Builder {
        private final Context context;
        private final PagerAdapter adapter;
        /**
         * The defaults give one tile, no band and full-scale snapshots, so the whole page moves as
         * one piece.
         */
        private int rows = 1, columns = 1, marginTop;
        private float bitmapScale = 1f;

        private Builder(Context context, PagerAdapter adapter) { this.context = context; this.adapter = adapter; }
        public Builder rows(int rows) { this.rows = rows; return this; }
        public Builder columns(int columns) { this.columns = columns; return this; }
        public Builder marginTop(int marginTop) { this.marginTop = marginTop; return this; }
        public Builder bitmapScale(float bitmapScale) { this.bitmapScale = bitmapScale; return this; }
        public TransformationAdapterWrapper build() { return new TransformationAdapterWrapper(this); }
    }

    /** What instantiateItem returns: the frame shown in the pager and the wrapped adapter's object. */
    private static final class Page {
        final TileFrame frame; final Object item;
        Page(TileFrame frame, Object item) { this.frame = frame; this.item = item; }
    }

    @Override public int getCount() { return adapter.getCount(); }

    @Override public Object instantiateItem(ViewGroup container, int position) {
        TileFrame frame = new TileFrame(context);
        // The wrapped adapter adds its page view into the frame, not into the pager, so the frame
        // is the only child the pager gets.
        Object item = adapter.instantiateItem(frame, position);
        container.addView(frame);
        return new Page(frame, item);
    }

    @Override public void destroyItem(ViewGroup container, int position, Object object) {
        Page page = (Page) object;
        // Undoes instantiateItem in reverse: the wrapped adapter removes its view from the frame,
        // then the frame leaves the pager.
        adapter.destroyItem(page.frame, position, page.item);
        container.removeView(page.frame);
    }

    /**
     * The pager matches its child views against the frame, since the frame is what was added to
     * it.
     */
    @Override public boolean isViewFromObject(View view, Object object) { return ((Page) object).frame == view; }
    /**
     * Returns the wrapped adapter's answer for its own object, so its POSITION_NONE or moved
     * positions drive reloading.
     */
    @Override public int getItemPosition(Object object) { return adapter.getItemPosition(((Page) object).item); }
    @Override public void setPrimaryItem(ViewGroup container, int position, Object object) {
        adapter.setPrimaryItem(((Page) object).frame, position, ((Page) object).item);
    }
    /**
     * Start and finish pass the pager itself, unlike the per-page calls, which get the page's
     * frame.
     */
    @Override public void startUpdate(ViewGroup container) { adapter.startUpdate(container); }
    @Override public void finishUpdate(ViewGroup container) { adapter.finishUpdate(container); }
    @Override public CharSequence getPageTitle(int position) { return adapter.getPageTitle(position); }
    @Override public float getPageWidth(int position) { return adapter.getPageWidth(position); }
    /**
     * Saved state is entirely the wrapped adapter's; the wrapper keeps no state of its own.
     */
    @Override public Parcelable saveState() { return adapter.saveState(); }
    @Override public void restoreState(Parcelable state, ClassLoader loader) { adapter.restoreState(state, loader); }

    @Override public void transformPage(View page, float position) {
        // Pages not made by this wrapper are left untouched.
        if (!(page instanceof TileFrame)) return;
        // Moving means strictly between -1 and 1 and not 0, so the centred page and pages a full
        // width or more away draw normally. For example, at position -0.25 on a 1000 px page, the
        // page is shifted 250 px back and its tiles get progress -0.25.
        boolean moving = position > -1f && position < 1f && position != 0f;
        // keep a moving page in place: its tiles, not the page, do the moving
        page.setTranslationX(moving ? -position * page.getWidth() : 0f);
        ((TileFrame) page).setProgress(moving ? position : 0f);
    }

    /** A page's frame: at rest it draws its children; while moving it draws them as tiles. */
    private final class TileFrame extends FrameLayout {
        /**
         * Bitmap filtering smooths the snapshot when it is scaled back up or drawn rotated.
         */
        private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        private final Rect src = new Rect();
        private final RectF dst = new RectF();
        /**
         * Signed offset in (-1, 1); 0 means at rest.
         */
        private float progress;
        /**
         * Taken on the first moving draw and reused until progress returns to 0, the size changes
         * or the frame detaches.
         */
        private Bitmap snapshot;

        TileFrame(Context context) { super(context); }

        void setProgress(float value) {
            // Skips the redraw when the offset has not changed.
            if (value == progress) return;
            progress = value;
            // Returning to rest frees the bitmap, so the next move captures a fresh picture of the
            // children.
            if (value == 0f) releaseSnapshot();
            invalidate();
        }

        @Override protected void dispatchDraw(Canvas canvas) {
            int w = getWidth(), h = getHeight();
            // Falls back to normal drawing at rest, before layout, or when the band leaves no
            // height for tiles.
            if (progress == 0f || w == 0 || h <= marginTop) { super.dispatchDraw(canvas); return; }
            if (snapshot == null) {
                // Width and height are scaled and kept at 1 px or more; for example, scale 0.5 on
                // 1080 x 1920 gives 540 x 960.
                snapshot = Bitmap.createBitmap(Math.max(1, Math.round(w * bitmapScale)),
                        Math.max(1, Math.round(h * bitmapScale)), Bitmap.Config.ARGB_8888);
                Canvas c = new Canvas(snapshot);
                // The scaled canvas lets the children draw at their usual coordinates into the
                // smaller bitmap.
                c.scale(bitmapScale, bitmapScale);
                super.dispatchDraw(c);
            }
            // Tiles fade with distance from rest: at progress 0.25 or -0.25, alpha is round(255 x
            // 0.75) = 191.
            float p = Math.abs(progress);
            paint.setAlpha(Math.round(255 * (1f - p)));
            if (marginTop > 0) tile(canvas, 0, 0, w, marginTop, 0, 0, 0); // band above the tiles fades in place
            // Example: w 1000, h 1600, marginTop 100, 4 columns and 3 rows give 250 x 500 tiles
            // and a midY of 850.
            float tileW = (float) w / columns, tileH = (float) (h - marginTop) / rows, midY = marginTop + (h - marginTop) / 2f;
            for (int r = 0; r < rows; r++) {
                for (int c = 0; c < columns; c++) {
                    // Mixing r and c gives each tile fixed factors f1 and f2 in [0, 1], so a tile
                    // follows the same path on every frame of a swipe.
                    int hash = (r * 73856093) ^ (c * 19349663) ^ 0x5bd1e995;
                    float f1 = ((hash >>> 8) & 0xFF) / 255f, f2 = ((hash >>> 16) & 0xFF) / 255f;
                    float left = c * tileW, top = marginTop + r * tileH;
                    // dx is 0.4 to 1.2 page widths times the progress and keeps its sign; for
                    // example, progress 0.5, w 1000 and f1 0.5 give 400.
                    float dx = progress * w * (0.4f + 0.8f * f1);           // away in the scroll direction
                    // Tiles centred above midY get a negative dy and rise, those below fall, and
                    // the middle row of an odd count stays level.
                    float dy = p * (top + tileH / 2f - midY) * (0.5f + f2); // and apart from the middle
                    // Rotation stays within 90 x progress degrees either way, its sign set by f2
                    // and by the scroll direction.
                    tile(canvas, left, top, left + tileW, top + tileH, dx, dy, progress * 180f * (f2 - 0.5f));
                }
            }
        }

        private void tile(Canvas canvas, float l, float t, float r, float b, float dx, float dy, float degrees) {
            // src is in snapshot pixels (view coordinates times bitmapScale); dst is in view
            // coordinates shifted by dx and dy.
            src.set(Math.round(l * bitmapScale), Math.round(t * bitmapScale), Math.round(r * bitmapScale), Math.round(b * bitmapScale));
            dst.set(l + dx, t + dy, r + dx, b + dy);
            // save and restore keep one tile's rotation from carrying into the next tile.
            canvas.save();
            canvas.rotate(degrees, dst.centerX(), dst.centerY());
            canvas.drawBitmap(snapshot, src, dst, paint);
            canvas.restore();
        }

        private void releaseSnapshot() {
            // recycle frees the bitmap's pixels at once, and the null makes the next moving draw
            // take a new snapshot.
            if (snapshot != null) { snapshot.recycle(); snapshot = null; }
        }

        @Override protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            // A snapshot of the old size would be stretched into the new tiles, so it is dropped.
            releaseSnapshot();
        }

        @Override protected void onDetachedFromWindow() {
            // Frees the bitmap when the page leaves the window, even if no setProgress(0) has
            // released it.
            releaseSnapshot();
            super.onDetachedFromWindow();
        }
    }
}

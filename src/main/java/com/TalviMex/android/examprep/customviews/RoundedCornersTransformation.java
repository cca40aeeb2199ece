/*
 * A Glide transformation that paints the source through a clamped shader into a rounded rectangle
 * inset by the margin on every side, leaving the corners and the margin transparent. getId puts
 * both numbers in the cache key, so different radii or margins are cached separately.
 */
package com.TalviMex.android.examprep.customviews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/** Rounds a bitmap's corners by radius px, inside a transparent margin of margin px. */
public class RoundedCornersTransformation extends BitmapTransformation {
    private final int radius, margin;

    public RoundedCornersTransformation(Context context, int radius, int margin) {
        super(context);
        this.radius = radius;
        this.margin = margin;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap source, int outWidth, int outHeight) {
        int w = source.getWidth(), h = source.getHeight();
        // The output keeps the source's size and ignores outWidth/outHeight; a bitmap is taken
        // from the pool when it has one, otherwise a new one is made.
        Bitmap out = pool.get(w, h, Bitmap.Config.ARGB_8888);
        if (out == null) out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        // The shader maps source pixels one to one without scaling. With margin 8 on a 100x100
        // source, the rectangle spans 8 to 92 on each axis, so the outer 8 px of the image are cut
        // off rather than shrunk.
        new Canvas(out).drawRoundRect(new RectF(margin, margin, w - margin, h - margin), radius, radius, paint);
        return out;
    }

    @Override
    public String getId() {
        return "RoundedCornersTransformation(radius=" + radius + ", margin=" + margin + ")";
    }
}

/*
 * Draws a red circular count badge with white centred text near the top-right of its bounds.
 * Callers pass the count as a string to setCount, which decides whether anything is drawn and
 * requests a redraw. draw then sizes the circle from the bounds and the text length, and shows
 * "99+" for text longer than two characters.
 */
package com.TalviMex.android.examprep.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.TalviMex.android.examprep.R;

public class CountDrawable extends Drawable {

    /**
     * Both paints are built once in the constructor and reused on every draw.
     */
    private final Paint mBadgePaint;
    private final Paint mTextPaint;
    private final Rect mTxtRect = new Rect();

    private String mCount = "";
    private boolean mWillDraw;


    public CountDrawable(Context context) {
           // Text size comes from a dimension resource, so it scales with screen density.
           float TEXT_SIZE = context.getResources().getDimension(R.dimen.text_14);

        mBadgePaint = new Paint();
        mBadgePaint.setColor(ContextCompat.getColor(context.getApplicationContext(),R.color.red));
        mBadgePaint.setAntiAlias(true);
        mBadgePaint.setStyle(Paint.Style.FILL);

        mTextPaint = new Paint();
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTypeface(Typeface.DEFAULT);
        mTextPaint.setTextSize(TEXT_SIZE);
        mTextPaint.setAntiAlias(true);
        mTextPaint.setColor(Color.parseColor("#FFFFFF"));
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }


    @Override
    public void draw(Canvas canvas) {


            // Set only by setCount. Before the first call it is false, so nothing is drawn.
            if (!mWillDraw) {
                return;
            }

    Rect bounds = getBounds();
    float width = bounds.right - bounds.left;
    float height = bounds.bottom - bounds.top;

    // Position the badge in the top-right quadrant of the icon.
    float radius = ((Math.max(width, height) / 2)) / 2;
    // For 96x96 bounds, radius is 24, so centerX is 96 - 24 - 1 + 5 = 76 and centerY is 19. The
    // circle radius is then (int)30.5 = 30, or (int)36.5 = 36 for longer text.
    float centerX = (width - radius - 1) + 5;
    float centerY = radius - 5;

    if (mCount.length() <= 2) {
        // Draw badge circle.
        canvas.drawCircle(centerX, centerY, (int)(radius + 6.5), mBadgePaint);
    }
    else {
        canvas.drawCircle(centerX, centerY, (int)(radius + 12.5), mBadgePaint);
    }
    // Draw badge count text inside the circle.
    mTextPaint.getTextBounds(mCount, 0, mCount.length(), mTxtRect);
    float textHeight = mTxtRect.bottom - mTxtRect.top;
    // Adding half the measured text height to centerY places the baseline so the glyphs sit
    // roughly centred vertically; Align.CENTER handles horizontal centring.
    float textY = centerY + (textHeight / 2f);

    // The height used above was measured from mCount, not from "99+".
    if (mCount.length() > 2)
        canvas.drawText("99+", centerX, textY, mTextPaint);
    else
        canvas.drawText(mCount, centerX, textY, mTextPaint);


    }


    /*
    Sets the count (i.e notifications) to display.
     */
    public void setCount(String count) {
        // A null count throws when compared below. An empty string still draws an empty circle,
        // since only "0" hides the badge.
        mCount = count;

        // Only draw a badge if there are notifications.
        mWillDraw = !mCount.equalsIgnoreCase("0");
        invalidateSelf();
    }

    @Override
    public void setAlpha(int alpha) {
        // do nothing
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        // do nothing
    }

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }
}

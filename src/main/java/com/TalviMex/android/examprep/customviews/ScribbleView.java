/*
 * A touch drawing surface that keeps each stroke as a Path, paired by index with its own Paint, so
 * every stroke keeps the width that was set when it began. onTouchEvent starts a stroke on a down
 * event and extends the newest one on moves. delete and clear drop the last stroke or all of them,
 * and onDraw replays the rest in order.
 */
package com.TalviMex.android.examprep.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/** A pad for rough work: each touch drags a stroke; delete() takes back the last one, clear() all. */
public class ScribbleView extends View {
    /**
     * strokes and paints are always added and removed together, so index i in one list matches
     * index i in the other.
     */
    private final List<Path> strokes = new ArrayList<>();
    private final List<Paint> paints = new ArrayList<>();
    /**
     * Stroke width in pixels. It stays 5 until setStroke converts a dp value.
     */
    private float width = 5;

    public ScribbleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    /** Width in dp of the strokes drawn from now on. */
    public void setStroke(int dp) {
        // For example, 3 dp at density 2.0 gives 6 px. Strokes already drawn keep their old width.
        width = dp * getResources().getDisplayMetrics().density;
    }

    public void clear() {
        strokes.clear();
        paints.clear();
        invalidate();
    }

    public void delete() {
        if (strokes.isEmpty()) return;
        strokes.remove(strokes.size() - 1);
        paints.remove(paints.size() - 1);
        invalidate();
    }

    public int strokeCount() {
        return strokes.size();
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            Path path = new Path();
            path.moveTo(e.getX(), e.getY());
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.DKGRAY);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeWidth(width);
            strokes.add(path);
            paints.add(paint);
        } else if (!strokes.isEmpty() && e.getAction() == MotionEvent.ACTION_MOVE) {
            strokes.get(strokes.size() - 1).lineTo(e.getX(), e.getY());
        }
        invalidate();
        // Returning true keeps this view receiving the rest of the gesture after the down event.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (int i = 0; i < strokes.size(); i++) canvas.drawPath(strokes.get(i), paints.get(i));
    }
}

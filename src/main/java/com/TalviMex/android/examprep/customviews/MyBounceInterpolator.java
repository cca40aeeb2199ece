package com.TalviMex.android.examprep.customviews;

import android.view.animation.Interpolator;

/** Overshoots and settles with a few damped bounces (for a tapped tile's scale animation). */
public class MyBounceInterpolator implements Interpolator {
    private static final double AMPLITUDE = 0.2, FREQUENCY = 20;

    @Override
    public float getInterpolation(float time) {
        return (float) (-Math.pow(Math.E, -time / AMPLITUDE) * Math.cos(FREQUENCY * time) + 1);
    }
}

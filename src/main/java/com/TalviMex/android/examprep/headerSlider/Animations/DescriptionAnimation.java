package com.TalviMex.android.examprep.headerSlider.Animations;

import android.view.View;

/** Fades in the slide that has just come on screen. */
public class DescriptionAnimation {
    public void onCurrentItemDisplayed(View slide) {
        slide.setAlpha(0f);
        slide.animate().alpha(1f).setDuration(400).start();
    }
}

package com.TalviMex.android.examprep.customviews;

import android.content.Context;
import android.util.AttributeSet;

/** The history row's opponent list: a CustomExpandableTextView (trimmed text with View More / View Less). */
public class ExpandableTextView extends CustomExpandableTextView {
    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

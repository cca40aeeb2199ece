/*
 * A TextView that adds setCustomTypeface, which loads a typeface through
 * CommonUtilities.getTypeface and applies it with the given style.
 */
package com.TalviMex.android.examprep.customviews;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.TalviMex.android.examprep.util.CommonUtilities;

public class CustomTextviews extends AppCompatTextView {

    public CustomTextviews(Context context) {

        super(context);

    }

    public CustomTextviews(Context context, AttributeSet attrs) {

        super(context, attrs);

    }

    public CustomTextviews(Context context, AttributeSet attrs, int defStyle) {

        super(context, attrs, defStyle);

    }

    public void setCustomTypeface(CommonUtilities.TYPE_FACE iconFont, int i) {
        // The int is passed to setTypeface as the style, and invalidate then asks for a redraw
        // with the new face.
        setTypeface(CommonUtilities.getTypeface(getContext(), iconFont), i);
        invalidate();
    }

}

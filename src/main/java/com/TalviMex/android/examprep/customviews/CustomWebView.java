/*
 * A WebView subclass that passes each of its four constructor forms straight to WebView and
 * measures itself exactly as WebView does.
 */
package com.TalviMex.android.examprep.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class CustomWebView extends WebView
{
    public CustomWebView(Context context) {
        super(context);
    }

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomWebView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public CustomWebView(Context context, AttributeSet attrs, int defStyle, int privateBrowsing)
    {
        // The fourth int goes to WebView's four-argument constructor that takes an int, which
        // WebView treats as its default style resource.
        super(context, attrs, defStyle, privateBrowsing);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // Measurement is left entirely to WebView, so the view sizes exactly as a plain WebView
        // would.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}

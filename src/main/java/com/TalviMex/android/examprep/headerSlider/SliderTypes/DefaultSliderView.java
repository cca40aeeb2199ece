package com.TalviMex.android.examprep.headerSlider.SliderTypes;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;

/** One slide of a SliderLayout: an image from a URL, with a picture shown while it loads or when it fails. */
public class DefaultSliderView {
    private final Context context;
    private String url;
    private int emptyRes;
    private int width, height;
    private ImageView view;

    public DefaultSliderView(Context context) {
        this.context = context;
    }

    public DefaultSliderView image(String url) {
        this.url = url;
        return this;
    }

    public DefaultSliderView empty(int resId) {
        emptyRes = resId;
        return this;
    }

    /** Loads the image at the size of these two dimension resources. */
    public void resizeDimen(int widthRes, int heightRes) {
        width = context.getResources().getDimensionPixelSize(widthRes);
        height = context.getResources().getDimensionPixelSize(heightRes);
    }

    public ImageView getView() {
        if (view == null) {
            view = new ImageView(context);
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            DrawableRequestBuilder<String> load = Glide.with(context).load(url).placeholder(emptyRes).error(emptyRes);
            (width > 0 ? load.override(width, height) : load).into(view);
        }
        return view;
    }
}

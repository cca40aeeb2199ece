package com.TalviMex.android.examprep.sufficientlysecure;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

/**
 * A TextView that shows HTML. The images of the HTML come through a RemoteImageGetter, which
 * fetches them from their URLs and shows each once it has arrived.
 */
public class HtmlTextView extends TextView {

    public HtmlTextView(Context context) {
        super(context);
    }

    public HtmlTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the HTML (null shows nothing); its images are loaded by the getter. */
    public void setHtmlFromString(String html, RemoteImageGetter imageGetter) {
        imageGetter.view = this;
        setText(Html.fromHtml(html == null ? "" : html, Html.FROM_HTML_MODE_LEGACY, imageGetter, null));
    }

    /** Gives each image an empty place at once and fills it when the picture has downloaded. */
    public static class RemoteImageGetter implements Html.ImageGetter {
        HtmlTextView view;

        @Override
        public Drawable getDrawable(String source) {
            LevelListDrawable image = new LevelListDrawable();
            image.addLevel(0, 0, new ColorDrawable(0));
            image.setBounds(0, 0, 0, 0);
            HtmlTextView target = view;
            Glide.with(target.getContext()).load(source).asBitmap().into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {
                    image.addLevel(1, 1, new BitmapDrawable(target.getResources(), bitmap));
                    image.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
                    image.setLevel(1);
                    target.setText(target.getText());
                }
            });
            return image;
        }
    }
}

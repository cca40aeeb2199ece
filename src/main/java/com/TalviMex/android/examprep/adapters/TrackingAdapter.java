/*
 * ListView adapter for a dialog's section list; each row shows a section name and an attempt text,
 * both rendered from HTML, plus an optional marker image. Images inside the attempt HTML are
 * resolved by their src name to drawables in the app's own package. Rows are reused through the
 * convertView and tag view-holder pattern, so every field is set again on each call to getView.
 */
package com.TalviMex.android.examprep.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.TalviMex.android.examprep.R;
import com.TalviMex.android.examprep.model.SaveCurrentState;
import com.TalviMex.android.examprep.util.CommonUtilities;

import java.util.ArrayList;

public class TrackingAdapter extends BaseAdapter {
    //arrayList which will be displayed in our listview
    private final ArrayList<SaveCurrentState> searchAttemptedTests;
    //this will be used to inflate every row of our list
    private final LayoutInflater inflater;
    Context c;

    public static final String TAG = "TrackingAdapter";

    public TrackingAdapter(Context c, ArrayList<SaveCurrentState> searchAttemptedTests) {
        this.searchAttemptedTests = searchAttemptedTests;
        this.inflater = LayoutInflater.from(c);
        this.c = c;
    }

    @Override
    public int getCount() {
        return searchAttemptedTests.size();
    }

    @Override
    public Object getItem(int i) {
        return searchAttemptedTests.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the row id, so ids are not stable if the list changes.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // A null view means no recycled row is available, so one is inflated and its holder stored
        // in the tag; otherwise the cached holder is reused.
        if (view == null) {
            view = inflater.inflate(R.layout.rowdialog, viewGroup, false);
            holder = new ViewHolder();

            holder.section = view.findViewById(R.id.diagtext1);
            holder.attempt = view.findViewById(R.id.diagtext2);
            holder.image = view.findViewById(R.id.markview);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        CommonUtilities.setTypeface(c, holder.section, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
        CommonUtilities.setTypeface(c, holder.attempt, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);

        // API 24 and later need the flags overload of fromHtml; older versions use the deprecated
        // form with the same image getter.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            holder.section.setText(Html.fromHtml(searchAttemptedTests.get(i).getSectionName(), Html.FROM_HTML_MODE_LEGACY));
            holder.attempt.setText(Html.fromHtml(searchAttemptedTests.get(i).getAttempt(), Html.FROM_HTML_MODE_LEGACY, new Html.ImageGetter() {
                @Override
                public Drawable getDrawable(String source) {
                    // Each img src in the attempt HTML must be the name of a drawable resource in
                    // this package; getIdentifier returns 0 when no such name exists.
                    int id = c.getResources().getIdentifier(source, "drawable", c.getPackageName());
                    Drawable drawable = ContextCompat.getDrawable(c, id);
                    // Bounds are set to the intrinsic size because the image span draws inside the
                    // drawable's bounds, and without them the image would not show.
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());

                    return drawable;
                }
            }, null));
        } else {
            holder.section.setText(Html.fromHtml(searchAttemptedTests.get(i).getSectionName()));
            holder.attempt.setText(Html.fromHtml(searchAttemptedTests.get(i).getAttempt(), new Html.ImageGetter() {
                @Override
                public Drawable getDrawable(String source) {
                    int id = c.getResources().getIdentifier(source, "drawable", c.getPackageName());
                    Drawable drawable = ContextCompat.getDrawable(c, id);
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());

                    return drawable;
                }
            }, null));
        }

        // A non-zero value is treated as a drawable resource id; 0 means no marker and clears the
        // view to white, which also covers a recycled row that had an image.
        if (searchAttemptedTests.get(i).getImage() != 0)
            holder.image.setBackgroundResource(searchAttemptedTests.get(i).getImage());
        else
            holder.image.setBackgroundColor(Color.WHITE);
        return view;
    }

    /**
     * Static, so it holds no reference to the adapter, and it caches the three child views per
     * row.
     */
    static class ViewHolder {
        ImageView image;
        TextView section, attempt;
    }

}

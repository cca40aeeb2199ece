/*
 * A list adapter that shows one row per SaveCurrentState: the section name and attempt text, both
 * rendered from HTML, and a status image. getView reuses recycled rows through a ViewHolder kept
 * in the row's tag and applies the font to both texts on every bind. Devices on API 24 and up use
 * the fromHtml overload that takes a mode; older ones use the overload without flags. Both
 * branches turn each <img> source in the attempt HTML into a drawable resource of this app, looked
 * up by name.
 */
package com.TalviMex.android.examprep.testplatform;

import com.TalviMex.android.examprep.model.SaveCurrentState;
import android.content.Context;
import android.graphics.Color;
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
import com.TalviMex.android.examprep.util.CommonUtilities;

import java.util.ArrayList;

public class TrackingAdapter extends BaseAdapter {


    Context c;

    public static final String TAG="TrackingAdapter";
    private final LayoutInflater inflater;
    /**
     * The caller's list is kept as given, so getCount and getView always read its current
     * contents.
     */
    private final ArrayList<SaveCurrentState> searchAttemptedTests;

    public  TrackingAdapter(Context context, ArrayList<SaveCurrentState> searchAttemptedTests) {
        this.searchAttemptedTests = searchAttemptedTests;
        inflater = LayoutInflater.from(context);
        c=context;
    }

    @Override
    public int getCount() {
        return searchAttemptedTests.size();
    }

    @Override
    public Object getItem(int position) {
        return searchAttemptedTests.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change when items are added or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

        final ViewHolder holder ;
        // A new row looks up its three child views once and stores them in a holder. A recycled
        // row gets them back from its tag and skips the findViewById calls.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.rowdialog, null);
            holder = new ViewHolder();
            holder.section = (TextView) convertView.findViewById(R.id.diagtext1);
            holder.attempt = (TextView) convertView.findViewById(R.id.diagtext2);
            holder.image = (ImageView) convertView.findViewById(R.id.markview);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The typeface is set on every bind, not only when the row is inflated.
        CommonUtilities.setTypeface(c,holder.section, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI,0);
        CommonUtilities.setTypeface(c,holder.attempt, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI,0);

        // Html.fromHtml with flags exists only from Android N. FROM_HTML_MODE_LEGACY keeps the
        // older parsing, so both branches render the same way.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            holder.section.setText(Html.fromHtml(searchAttemptedTests.get(position).getSectionName(),Html.FROM_HTML_MODE_LEGACY));
            holder.attempt.setText(Html.fromHtml(searchAttemptedTests.get(position).getAttempt(), Html.FROM_HTML_MODE_LEGACY,  new Html.ImageGetter() {
                @Override
                public Drawable getDrawable(String source) {
                    // <img> sources are resolved as drawable resource names of this app
                    int id;

                    // getIdentifier maps a name to a resource id. For example, <img src="tick">
                    // looks up R.drawable.tick in this app's package. It returns 0 when no
                    // drawable has that name.
                    id = c.getResources().getIdentifier(source, "drawable", c.getPackageName());

                    Drawable drawable = ContextCompat.getDrawable(c, id);

                    // The drawable gets bounds equal to its own size because an image span draws
                    // nothing while its bounds are empty.
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                    return drawable;
                }
            }, null));
        } else {
            holder.section.setText(Html.fromHtml(searchAttemptedTests.get(position).getSectionName()));
            // Writes the raw attempt HTML to the log at error level before it is parsed.
            CommonUtilities._Log(CommonUtilities.logs.e," attempt "," "+searchAttemptedTests.get(position).getAttempt());
            holder.attempt.setText(Html.fromHtml(searchAttemptedTests.get(position).getAttempt(),  new Html.ImageGetter() {
                @Override
                public Drawable getDrawable(String source) {
                    CommonUtilities._Log(CommonUtilities.logs.e," attempt TESTING "," "+source);
                    int id;

                    id = c.getResources().getIdentifier(source, "drawable", c.getPackageName());

                    CommonUtilities._Log(CommonUtilities.logs.e," attempt TESTING "," "+source+" d "+id);

                    Drawable drawable = ContextCompat.getDrawable(c, id);
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                    return drawable;
                }
            }, null));
        }
        // getImage holds a drawable resource id, and 0 means none. Setting a white background in
        // that case also clears any image left behind by a recycled row.
        if(searchAttemptedTests.get(position).getImage()!=0)
          holder.image.setBackgroundResource(searchAttemptedTests.get(position).getImage());
        else
          holder.image.setBackgroundColor(Color.WHITE);

        return convertView;
    }

    /**
     * Caches the row's views so each bind avoids repeated lookups.
     */
    static class ViewHolder {
        TextView section;
        TextView attempt;
        ImageView image;
    }

}

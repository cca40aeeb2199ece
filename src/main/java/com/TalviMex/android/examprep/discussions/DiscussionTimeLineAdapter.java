/*
 * Turns DiscussionTimeLineBean objects into list rows for a RecyclerView. Each bound row shows the
 * poster's name, date, like count, reply count and question text. It loads the post image with
 * Glide when one is given, and fills a container with one HTML-rendered line per entry of the
 * post's options object. Holders look up their child views once, and binding resets the image and
 * options area per post, so a recycled row carries no leftovers from an earlier post there.
 */
package com.TalviMex.android.examprep.discussions;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.examprep.R;
import com.TalviMex.android.examprep.util.CommonUtilities;
import com.bumptech.glide.Glide;

import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DiscussionTimeLineAdapter extends RecyclerView.Adapter<DiscussionTimeLineAdapter.TimeLineViewHolder>  {
    Context context;
    List<DiscussionTimeLineBean> data;
    /**
     * Reassigned on every bind that has options, and only read within that bind.
     */
    private Iterator<String> keys;

    public DiscussionTimeLineAdapter (Context context, List<DiscussionTimeLineBean> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public TimeLineViewHolder onCreateViewHolder (ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from (context).inflate (R.layout.discussion_row, viewGroup, false);
        return new TimeLineViewHolder (view);
    }

    @Override
    public void onBindViewHolder (TimeLineViewHolder timeLineViewHolder, int i) {
        timeLineViewHolder.user_name.setText (data.get (i).getName ());
        timeLineViewHolder.date.setText (data.get (i).getDate ());
        timeLineViewHolder.favorites.setText ("" + data.get (i).getLikes ());
        // The reply count is the length of the replies JSON array, so a null array throws here.
        timeLineViewHolder.replies.setText ("" + data.get (i).getReplies ().length ());
        timeLineViewHolder.description.setText (data.get (i).getQuestion () );
        // An empty image string hides the image view; anything else shows it with the image loaded
        // from that address. getImage() must not return null, or equals throws.
        if (data.get (i).getImage ().equals (""))
        {
            timeLineViewHolder.que_image.setVisibility (View.GONE );
        }
        else
        {
            timeLineViewHolder.que_image.setVisibility (View.VISIBLE );
            Glide.with (context).load (data.get (i).getImage ()).into (timeLineViewHolder.que_image);
        }

        // When options is null the container is hidden and the block below is skipped, so the
        // views it held from an earlier post stay hidden.
        if (data.get (i).getOptions ()==null)
        {
            timeLineViewHolder.layoutoption.setVisibility (View.GONE );
        }
        else {
            timeLineViewHolder.layoutoption.setVisibility (View.VISIBLE );
        }


        if (data.get (i).getOptions ()!=null) {
            // Holders are recycled, so old option views must be cleared first, or options from a
            // previously bound post would remain alongside the new ones.
            timeLineViewHolder.layoutoption.removeAllViews ();
            final JSONObject optionsObj;


            try {
                optionsObj = data.get (i).getOptions ();


                // One TextView is added per key of the options object, each with the offline
                // drawable at its start and 5 px of padding.
                keys= optionsObj.keys();
                while (keys.hasNext()) {
                    TextView textView = new TextView (context);
                    textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.offline, 0, 0, 0);
                    textView.setCompoundDrawablePadding(5);
                    // The key is consumed before getString runs, so if getString fails, the error
                    // is printed, the loop moves on, and the TextView is still added with no text.
                    try {
                    String id= keys.next();
                    CommonUtilities._Log(CommonUtilities.logs.e, "id", "id= "+id);

                    // From API 24 the two-argument fromHtml with legacy mode is used; older
                    // releases only have the one-argument form, which renders the same way.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        textView.setText(Html.fromHtml(optionsObj.getString (id), Html.FROM_HTML_MODE_LEGACY));
                    } else {
                        textView.setText(Html.fromHtml(optionsObj.getString (id)));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                    timeLineViewHolder.layoutoption.addView(textView);

            }

            }
            catch (Exception e)
            {
                e.printStackTrace ();
            }

        }
    }

    @Override
    public int getItemCount () {
        return data.size();
    }

    /**
     * Child views are looked up once when the holder is built and reused on every bind.
     */
    public class TimeLineViewHolder extends RecyclerView.ViewHolder {
        TextView user_name;
        ImageView que_image;
        TextView shares;
        TextView favorites;
        TextView replies;
        TextView date;
        TextView description;
        LinearLayout layoutoption;

        public TimeLineViewHolder (View view) {
            super (view);
            user_name = (TextView) view.findViewById(R.id.user_name);
            date = (TextView) view.findViewById(R.id.date );
            description = (TextView) view.findViewById(R.id.description);
            shares = (TextView) view.findViewById(R.id.shares);
            favorites = (TextView) view.findViewById(R.id.favorites);
            replies = (TextView) view.findViewById(R.id.replies);
            que_image = (ImageView) view.findViewById(R.id.que_image );
            layoutoption=(LinearLayout) view.findViewById(R.id.layoutoption);
        }
    }
}

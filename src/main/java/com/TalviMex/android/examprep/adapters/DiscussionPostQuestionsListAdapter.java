/*
 * Shows discussion posts in a RecyclerView. Each row has the poster's name, date, a circular
 * avatar, the question rendered into a WebView, a comment count and a list of option lines. The
 * adapter works on its own copy of the constructor's list until notifyChange swaps in a caller's
 * list, and add appends to whichever list is current. Taps on the row, its reply text or its
 * comment count go through the holder to the registered ClickListener with the position and post.
 * Options come from a per-post JSONObject and are rebuilt as new TextViews on every bind.
 */
package com.TalviMex.android.examprep.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.examprep.R;
import com.TalviMex.android.examprep.model.DiscussionPostPage_Handler;
import com.TalviMex.android.examprep.util.CommonUtilities;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class DiscussionPostQuestionsListAdapter extends RecyclerView.Adapter<DiscussionPostQuestionsListAdapter.MyViewHolder> {

    Context mContext;
    LayoutInflater inflater;
    ArrayList<DiscussionPostPage_Handler> list;
    /**
     * Holds the key iterator of the post being bound; it is reassigned on each bind and used only
     * within that bind.
     */
    private Iterator<String> keys;
    ClickListener clickListener;

    public DiscussionPostQuestionsListAdapter(Context context, ArrayList<DiscussionPostPage_Handler> StrArrList) {
        this.mContext = context;
        inflater = LayoutInflater.from(this.mContext);
        // The constructor copies the given list, so later changes to the caller's list do not show
        // here.
        this.list = new ArrayList<DiscussionPostPage_Handler>(StrArrList);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View row=inflater.inflate(R.layout.discussion_post_page_content,parent,false);
        return new MyViewHolder(row);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        DiscussionPostPage_Handler post= list.get(position);
        holder.responderName.setText(post.getUname());
        holder.question_date.setText(post.getPostDate());
        CommonUtilities.setTypeface(mContext,holder.question_date, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
        CommonUtilities.setTypeface(mContext,holder.responderName, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);

        CommonUtilities.loadDiscussionMathMl(mContext, holder.questionData, post.getQuestion());

        // For a post with 3 answers this reads "Comments (3)".
        holder.answers.setText("Comments (" + list.get(position).getAnswerCount() + ")");
        CommonUtilities.setTypeface(mContext,holder.answers, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
        // The avatar URL is the talvimex_address string followed by the post's image path.
        // no_image_icon is shown while loading and on error.
        Glide.with(mContext).load(mContext.getString(R.string.talvimex_address) + post.getUimg()).asBitmap().centerCrop().
                placeholder(R.drawable.no_image_icon).error(R.drawable.no_image_icon).into(new BitmapImageViewTarget(holder.userPic) {
            @Override
            protected void setResource(Bitmap resource) {
                if (mContext == null) {
                    return;
                }
                RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(mContext.getResources(), resource);
                circularBitmapDrawable.setCircular(true);
                holder.userPic.setImageDrawable(circularBitmapDrawable);
            }
        });
        CommonUtilities._Log(CommonUtilities.logs.e, "options", "= " + post.getJobjectoption());
        if (post.getJobjectoption() != null) {
            // Clears option views left from the holder's previous post before new ones are added,
            // so options never pile up across recycled rows.
            holder.layoutoption.removeAllViews();
            try {

                JSONObject jobjectoption = post.getJobjectoption();
                keys = jobjectoption.keys();
                // Each key in the options object yields one TextView with the offline icon, in the
                // order the JSONObject returns its keys.
                while (keys.hasNext()) {
                    TextView text = new TextView(mContext);
                    text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.offline, 0, 0, 0);
                    text.setCompoundDrawablePadding(5);
                    // If reading a key's value fails, the error is printed and the TextView is
                    // still added, showing only its icon.
                    try {
                        String o = keys.next();
                        CommonUtilities._Log(CommonUtilities.logs.e, "id", "id= " + o);
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                            text.setText(Html.fromHtml(jobjectoption.getString(o), Html.FROM_HTML_MODE_LEGACY));
                        } else {
                            text.setText(Html.fromHtml(jobjectoption.getString(o)));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    holder.layoutoption.addView(text);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Posts without options still clear the layout, so a recycled row shows none.
            holder.layoutoption.removeAllViews();
        }
    }


    /**
     * Uses the given list itself, not a copy, so later add calls also append to the caller's list.
     */
    public void notifyChange(ArrayList<DiscussionPostPage_Handler> postHandler){
     list=postHandler;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface ClickListener {
        public void itemClicked(View v, int position, DiscussionPostPage_Handler list);
    }

    public void add(DiscussionPostPage_Handler object) {
        list.add(object);
        notifyDataSetChanged();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        RelativeLayout parent;
        ImageView userPic;
        TextView responderName,question_date;
        WebView questionData;
        TextView answers, reply;
        LinearLayout layoutoption;
        public MyViewHolder(View view) {
            super(view);
            parent = (RelativeLayout) view.findViewById(R.id.parent);
            userPic = (ImageView) view.findViewById(R.id.pp);
            responderName = (TextView) view.findViewById(R.id.responder_name);
            question_date = (TextView) view.findViewById(R.id.question_date);
            answers = (TextView) view.findViewById(R.id.answers);
            reply= (TextView) view.findViewById(R.id.reply);
            questionData= (WebView) view.findViewById(R.id.question_data);
            layoutoption = (LinearLayout) view.findViewById(R.id.layoutoption);
            // The holder is the click handler for the reply text, the comment count and the whole
            // row, so all three report the same position and post.
            reply.setOnClickListener(this);
            answers.setOnClickListener(this);
            parent.setOnClickListener(this);
        }
        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // Clicks are dropped when no listener is set or the holder is no longer bound to a
            // position, for example while its row is being removed.
            if (clickListener != null && position != RecyclerView.NO_POSITION) {
                clickListener.itemClicked(v, position, list.get(position));
            }
        }
    }
}

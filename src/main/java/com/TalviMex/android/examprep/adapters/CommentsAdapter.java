/*
 * Lists comments in a BaseAdapter, each row showing the commenter's name, a reformatted date and
 * time, the trimmed text and a round avatar. Items are only appended through addItem, which
 * refreshes the list each time, and getView binds one CommentDataSet to a recycled or newly
 * inflated row through its Holder.
 */
package com.TalviMex.android.examprep.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.TalviMex.android.examprep.R;
import com.TalviMex.android.examprep.model.CommentDataSet;
import com.TalviMex.android.examprep.util.CommonUtilities;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

import java.util.ArrayList;

public class CommentsAdapter extends BaseAdapter {

    Context mContext;
    ArrayList<CommentDataSet> dataSet;
    LayoutInflater inflater;
    Holder holder;

    public CommentsAdapter(Context context) {

        this.mContext = context;
        dataSet = new ArrayList<CommentDataSet>();
        inflater = LayoutInflater.from(mContext);
    }

    public void addItem(CommentDataSet item) {

        dataSet.add(item);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return dataSet.size();
    }

    @Override
    public Object getItem(int i) {
        return dataSet.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {

        Holder holder;

        // Holder looks up the four child views once; recycled rows get it back from the tag.
        if (view == null) {

            view = inflater.inflate(R.layout.comment_list, viewGroup, false);
            holder = new Holder(view);
            view.setTag(holder);

        } else {

            holder = (Holder) view.getTag();
        }

        CommentDataSet item = dataSet.get(i);

        holder.uname.setText(item.getUname());

        CommonUtilities.setTypeface(mContext, holder.comment, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, 0);
        CommonUtilities.setTypeface(mContext, holder.uname, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, 0);
        CommonUtilities.setTypeface(mContext, holder.datePosted, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, 0);

        // The date value must have a space before the time: str[1] is the text after the first
        // space, and a value with no space makes this index throw. dateFormatter gets the whole
        // string and supplies the date part.
        String[] str = item.getDate().split(" ");
        String date = CommonUtilities.dateFormatter(item.getDate());
        String time = str[1];

        holder.datePosted.setText(date + " " + time);

        // Leading and trailing whitespace is dropped from the comment before display.
        holder.comment.setText(item.getCommentText().trim());

        CommonUtilities._Log(CommonUtilities.logs.e, "Comment Adapters ", " path = " + item.getImage());

        final Holder viewHolder = holder;

        // The image value is loaded as given, with no address prefix, and cropped into a circle
        // once it arrives.
        Glide.with(mContext)
                .load(item.getImage())
                .asBitmap()
                .centerCrop()
                .placeholder(R.drawable.no_image_icon)
                .error(R.drawable.no_image_icon)
                .into(new BitmapImageViewTarget(holder.uImage) {
                    @Override
                    protected void setResource(Bitmap resource) {

                        // Nothing is set when the context field is null, since building the
                        // drawable needs its resources.
                        if(mContext == null){

                            return;
                        }

                        RoundedBitmapDrawable circularBitmapDrawable =
                                RoundedBitmapDrawableFactory.create(mContext.getResources(), resource);
                        circularBitmapDrawable.setCircular(true);
                        viewHolder.uImage.setImageDrawable(circularBitmapDrawable);
                    }
                });

        return view;
    }

    class Holder {

        ImageView uImage;
        TextView uname;
        TextView comment;
        TextView datePosted;

        public Holder(View view) {

            comment = view.findViewById(R.id.cmntr_comment);
            datePosted = view.findViewById(R.id.cmntr_date);
            uImage = view.findViewById(R.id.cmntr_image);
            uname = view.findViewById(R.id.cmntr_name);
        }
    }
}

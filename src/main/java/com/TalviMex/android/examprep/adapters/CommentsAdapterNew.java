/*
 * Binds comments into a RecyclerView, one CommentDataSet per row with name, text, date and time,
 * and a circular avatar. The adapter keeps the list it was given rather than a copy, so changes
 * the caller makes to that list show once the adapter is notified.
 */
package com.TalviMex.android.examprep.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.examprep.R;
import com.TalviMex.android.examprep.model.CommentDataSet;
import com.TalviMex.android.examprep.util.CommonUtilities;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

import java.util.ArrayList;
import java.util.List;

public class CommentsAdapterNew extends RecyclerView.Adapter<com.TalviMex.android.examprep.adapters.CommentsAdapterNew.MyViewHolder> {
    Context mContext;
    /**
     * The constructor always replaces this initial empty list with the caller's.
     */
    List<CommentDataSet> lvCommentData = new ArrayList<>();
    LayoutInflater inflater;

    public CommentsAdapterNew(Context context, List<CommentDataSet> lvCommentData) {

        this.mContext = context;
        this.lvCommentData = lvCommentData;
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.comment_list_new, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // Concatenating with "" turns a null value into the text "null" instead of throwing.
        holder.cmntr_comment.setText(""+lvCommentData.get(position).getCommentText());
        holder.cmntr_name.setText(""+lvCommentData.get(position).getUname());
        // Expects a space between date and time; with a space-free value str[1] throws. The time
        // is shown after a " | " separator.
        String[] str = lvCommentData.get(position).getDate().split(" ");
        String date = CommonUtilities.dateFormatter(lvCommentData.get(position).getDate());
        String time = str[1];
        holder.cmntr_date.setText(date+" | "+time);



        Glide.with(mContext)
                .load(lvCommentData.get(position).getImage())
                .asBitmap()
                .centerCrop()
                .placeholder(R.drawable.no_image_icon)
                .error(R.drawable.no_image_icon)
                .into(new BitmapImageViewTarget(holder.cmntr_image) {
                    @Override
                    protected void setResource(Bitmap resource) {

                        if(mContext == null){

                            return;
                        }

                        RoundedBitmapDrawable circularBitmapDrawable =
                                RoundedBitmapDrawableFactory.create(mContext.getResources(), resource);
                        // Shown as a circle; skipped when the context field is null.
                        circularBitmapDrawable.setCircular(true);
                        holder.cmntr_image.setImageDrawable(circularBitmapDrawable);
                    }
                });
    }


    @Override
    public int getItemCount() {
        // Reads the shared list, so the count follows the caller's current list size.
        return lvCommentData.size();
    }



    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView cmntr_comment;
        TextView cmntr_name;
        TextView cmntr_date;
        ImageView cmntr_image;

        /**
         * Looks up the four child views once per holder so binding does not repeat findViewById.
         */
        public MyViewHolder(View view) {
            super(view);
            cmntr_comment= (TextView) view.findViewById(R.id.cmntr_comment);
            cmntr_name= (TextView) view.findViewById(R.id.cmntr_name);
            cmntr_date= (TextView) view.findViewById(R.id.cmntr_date);
            cmntr_image= (ImageView) view.findViewById(R.id.cmntr_image);


        }
    }
}

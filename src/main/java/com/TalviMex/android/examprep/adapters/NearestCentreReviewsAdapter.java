/*
 * Shows user reviews of a centre (name, rating, comment and posting date) with the reviewer's
 * photo loaded by Glide and cut into a circle. Each bind sets typefaces, fills the text,
 * capitalises the comment's first character and starts an asynchronous image load. The result of
 * that load is wrapped in a circular drawable before display. There is no click handling.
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
import com.TalviMex.android.examprep.model.NearestCentreReviewsHandler;
import com.TalviMex.android.examprep.util.CommonUtilities;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

import java.util.List;

public class NearestCentreReviewsAdapter extends RecyclerView.Adapter<NearestCentreReviewsAdapter.MyViewHolder> {

    Context context;
    LayoutInflater inflater;
    public List<NearestCentreReviewsHandler> list;

    public NearestCentreReviewsAdapter(Context context, List<NearestCentreReviewsHandler> list) {
        this.context = context;
        this.list = list;
        inflater = LayoutInflater.from(context);

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without the parent, so the row root's XML layout_ attributes are not applied by
        // the RecyclerView.
        View view = inflater.inflate(R.layout.nearest_centre_review_row, null);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {

        CommonUtilities.setTypeface(context, holder.user_name, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.OSWALD, 1);
        CommonUtilities.setTypeface(context, holder.user_rating, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, 0);
        CommonUtilities.setTypeface(context, holder.user_comment, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, 0);
        CommonUtilities.setTypeface(context, holder.user_post_date, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, 1);

        holder.user_name.setText(list.get(position).getName());
        holder.user_rating.setText(list.get(position).getRating());
        String comment = list.get(position).getComment();
        // Capitalise the first letter of the comment
        String output = comment.isEmpty() ? comment : comment.substring(0, 1).toUpperCase() + comment.substring(1);
        // Passes the capitalised comment to CommonUtilities._Log on every bind.
        CommonUtilities._Log(CommonUtilities.logs.e, "adaper ", "output" + output);
        holder.user_comment.setText(output);
        holder.user_post_date.setText(list.get(position).getPosted_on());

        // asBitmap makes Glide hand a Bitmap to the custom target so it can build a
        // RoundedBitmapDrawable. centerCrop fills the view before the image is circled.
        // no_image_icon shows while loading and on failure.
        Glide.with(context).load(list.get(position).getUser_image()).asBitmap().centerCrop()
                .placeholder(R.drawable.no_image_icon)
                .error(R.drawable.no_image_icon)
                .diskCacheStrategy(DiskCacheStrategy.ALL).into(new BitmapImageViewTarget(holder.user_image) {
            @Override
            protected void setResource(Bitmap resource) {
                // setResource is overridden so the loaded bitmap is shown as a circle instead of
                // being set directly. setCircular sets the corner radius to half the shorter side.
                RoundedBitmapDrawable circularBitmapDrawable =
                        RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                circularBitmapDrawable.setCircular(true);
                holder.user_image.setImageDrawable(circularBitmapDrawable);

            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView user_image;
        TextView user_name;
        TextView user_rating;
        TextView user_post_date;
        TextView user_comment;

        public MyViewHolder(View itemView) {
            super(itemView);
            user_image = (ImageView) itemView.findViewById(R.id.user_image);
            user_name = (TextView) itemView.findViewById(R.id.user_name);
            user_rating = (TextView) itemView.findViewById(R.id.user_rating);
            user_post_date = (TextView) itemView.findViewById(R.id.user_post_date);
            user_comment = (TextView) itemView.findViewById(R.id.user_comment);
        }
    }
}

/*
 * Shows testimonials as rows with the author's name, message and a circular photo, and reports row
 * taps to an optional ClickListener. Binding fills the text, starts a Glide load whose bitmap is
 * wrapped in a circular drawable, and then applies typefaces. Tap handling is attached once per
 * holder in its constructor and looks up the current adapter position when the tap happens.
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
import com.TalviMex.android.examprep.model.NearestCentreTestimonialsHandler;
import com.TalviMex.android.examprep.util.CommonUtilities;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

import java.util.List;

public class NearestCentreTestimonialsAdapter extends RecyclerView.Adapter<NearestCentreTestimonialsAdapter.MyViewHolder> {

    Context context;
    LayoutInflater inflater;
    public List<NearestCentreTestimonialsHandler> list;
    private ClickListener clickListener;

    public NearestCentreTestimonialsAdapter(Context context, List<NearestCentreTestimonialsHandler> list) {
        this.context = context;
        this.list = list;
        inflater = LayoutInflater.from(context);

    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without the parent, so the row root's XML layout_ attributes are not applied by
        // the RecyclerView.
        View view = inflater.inflate(R.layout.nearest_centre_testimonial_row, null);
        return new MyViewHolder(view);
    }

    
    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {

        holder.userTestimonialName.setText(list.get(position).getName());
        holder.userTestimonialMessage.setText(list.get(position).getMessage());
        // The bitmap is centre-cropped and cached on disk, and no_image_icon stands in while
        // loading or after a failed load.
        Glide.with(context).load(list.get(position).getImage()).asBitmap().centerCrop()
                .placeholder(R.drawable.no_image_icon)
                .error(R.drawable.no_image_icon)
                .diskCacheStrategy(DiskCacheStrategy.ALL).into(new BitmapImageViewTarget(holder.userTestimonialImage) {
            @Override
            protected void setResource(Bitmap resource) {
                // Wraps the loaded bitmap so it is drawn as a circle sized to the shorter side,
                // instead of being set on the view as it is.
                RoundedBitmapDrawable circularBitmapDrawable =
                        RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                circularBitmapDrawable.setCircular(true);
                holder.userTestimonialImage.setImageDrawable(circularBitmapDrawable);
            }
        });

        // Typefaces are applied on every bind, after the image request has been started.
        CommonUtilities.setTypeface(context, holder.userTestimonialName, CommonUtilities.VIEW_TYPE.TEXTVIEW,
                CommonUtilities.TYPE_FACE.OSWALD, 1);
        CommonUtilities.setTypeface(context, holder.userTestimonialMessage, CommonUtilities.VIEW_TYPE.TEXTVIEW,
                CommonUtilities.TYPE_FACE.CALLIBRI, 1);

    }

    @Override
    public int getItemCount() {
        return list.size();
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {

        ImageView userTestimonialImage;
        TextView userTestimonialName;
        TextView userTestimonialMessage;

        public MyViewHolder(View itemView) {
            super(itemView);

            userTestimonialName = (TextView) itemView.findViewById(R.id.userTestimonialName);
            userTestimonialMessage = (TextView) itemView.findViewById(R.id.userTestimonialMessage);
            userTestimonialImage = (ImageView) itemView.findViewById(R.id.userTestimonialImage);
            // Registered once per holder, so rebinding does not create new listeners.
            // getAdapterPosition gives the row's current position, which can be
            // RecyclerView.NO_POSITION (-1) while a data change is still waiting for layout.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.ItemClicked(v, getAdapterPosition());
                    }
                }
            });
        }
    }


    public interface ClickListener {
        public void ItemClicked(View view, int position);
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }
}

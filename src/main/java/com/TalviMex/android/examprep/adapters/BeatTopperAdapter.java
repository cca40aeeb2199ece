/*
 * Shows a scrolling list of topper entries, one row per item, each with a test name, a topper
 * name, a score, a round profile image and an opponent count. The RecyclerView calls
 * onCreateViewHolder to inflate a row and look up its views once, then calls onBindViewHolder to
 * fill that row from the item at the given position. A tap on a row goes to the ClickListener set
 * through setClickListener, along with the row's adapter position.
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
import com.TalviMex.android.examprep.customviews.CustomTextviews;
import com.TalviMex.android.examprep.model.BeatTopperHandler;
import com.TalviMex.android.examprep.util.CommonUtilities;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

import java.util.List;

public class BeatTopperAdapter extends RecyclerView.Adapter<BeatTopperAdapter.MyViewHolder>{


    /**
     * The constructor stores this list reference without copying it, so each bind and item count
     * reads the caller's current contents.
     */
    List<BeatTopperHandler> dList;
    Context mContext;
    /**
     * Stays null until setClickListener is called, and row taps are ignored until then.
     */
    ClickListener clickListener;

    public BeatTopperAdapter(Context mContext,List<BeatTopperHandler> dList) {
        this.dList=dList;
        this.mContext=mContext;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
       // attachToRoot is false because the RecyclerView adds the row to the parent itself; passing
       // the parent still lets the row's layout params resolve.
       View view= LayoutInflater.from(mContext).inflate(R.layout.beat_topper_row,parent,false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        holder.topperTestName.setText(dList.get(position).getTestName());
        holder.topperName.setText(dList.get(position).getTopperName());
        holder.tv_score.setText(dList.get(position).getScore());

        // Glide loads the image as a bitmap and center-crops it, showing no_image_icon while it
        // loads and again if loading fails.
        Glide.with(mContext)
                .load(dList.get(position).getTopperImage())
                .asBitmap()
                .centerCrop()
                .placeholder(R.drawable.no_image_icon)
                .error(R.drawable.no_image_icon)
                .into(new BitmapImageViewTarget(holder.topperImage) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        // Glide can deliver the bitmap later, so nothing is drawn if the context
                        // has been cleared by then.
                        if(mContext==null){return;}
                        // The bitmap is wrapped in a circular drawable in place of the default
                        // setResource, so the image shows as a circle.
                        RoundedBitmapDrawable circularBitmapDrawable =
                                RoundedBitmapDrawableFactory.create(mContext.getResources(), resource);
                        circularBitmapDrawable.setCircular(true);
                        holder.topperImage.setImageDrawable(circularBitmapDrawable);
                    }
                });
        // With an opponent value of 12 the row reads "vs 12 player(s)".
        holder.topperCount.setText("vs "+dList.get(position).getTopperOpponents()+" player(s)");
    }

    @Override
    public int getItemCount() {
        return dList.size();
    }


    /**
     * This is an inner class, not a static one, so the click handler reads the adapter's
     * clickListener when the tap happens, and a listener set after rows exist still receives
     * clicks.
     */
    class MyViewHolder extends RecyclerView.ViewHolder{
        CustomTextviews beatTopper,topperCount,topperName,topperTestName;
        ImageView topperImage;
        TextView tv_score;
        public MyViewHolder(View itemView) {
            super(itemView);
            tv_score = itemView.findViewById(R.id.tv_score);
            beatTopper= itemView.findViewById(R.id.beat_score);
            topperCount= itemView.findViewById(R.id.topper_vs_count);
            topperName= itemView.findViewById(R.id.topper_name);
            topperTestName= itemView.findViewById(R.id.toppers_test_name);
            beatTopper.setCustomTypeface(CommonUtilities.TYPE_FACE.CALLIBRI,0);
            topperCount.setCustomTypeface(CommonUtilities.TYPE_FACE.CALLIBRI,0);
            topperName.setCustomTypeface(CommonUtilities.TYPE_FACE.CALLIBRI,0);
            topperTestName.setCustomTypeface(CommonUtilities.TYPE_FACE.CALLIBRI,0);
            topperImage= itemView.findViewById(R.id.topperImage);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(clickListener!=null){
                        // getAdapterPosition gives the row's position when it is tapped, which can
                        // differ from the position it was bound at if items have moved since.
                        clickListener.ItemClicked(v,getAdapterPosition());
                    }
                }
            });
        }
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface ClickListener{
        void ItemClicked(View v, int position);
    }
}

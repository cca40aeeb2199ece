/*
 * Shows video items as rows built from the PDF row layout: each bound row gets the item's test
 * name and an icon whose glyph, text colour and round ring depend on whether the item is locked.
 * Callers hand in the items through add and a listener through setClickListener, and a tapped row
 * reports its view and current position to that listener.
 */
package com.TalviMex.android.examprep.new_category_design_1.adapter;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.examprep.R;
import com.TalviMex.android.examprep.new_category_design_1.bean.New_CategoryVideoHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Video rows, drawn like the PDF rows; locked items get a lock icon, dull text and no ring.
 */
public class New_CategoryVideoAdapter extends RecyclerView.Adapter<New_CategoryVideoAdapter.MyViewHolder> {



    private List<New_CategoryVideoHandler> list=new ArrayList<>();
    private OnVideoItemClickListener onVideoItemClickListener;

    public void add(List<New_CategoryVideoHandler> list) {
        // Keeps the caller's own list rather than a copy, so later changes to it show on the next
        // bind.
        this.list = list;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.new_category_pdf_row, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        New_CategoryVideoHandler obj = list.get(position);
        holder.test_name.setText(obj.getTest_name());
        // mutate gives this row its own background drawable, so changing the ring does not also
        // change other rows that share the same background.
        GradientDrawable drawable = ((GradientDrawable) holder.icon.getBackground().mutate());
        // Only a locked value of exactly 1 counts as locked; any other value draws the unlocked
        // style.
        if(obj.getLocked() == 1) {
            // A stroke width of 0 hides the ring on locked rows.
            drawable.setStroke(0, Color.parseColor("#ff6969"));
            holder.icon.setText( holder.itemView.getContext().getResources().getString(R.string.category_locked_icon));
            holder.test_name.setTextColor(ContextCompat.getColor(holder.itemView.getContext(),R.color.category_locked_dull_col));
        }
        else {
            drawable.setStroke(2,Color.parseColor("#ff6969"));
            holder.icon.setText( holder.itemView.getContext().getResources().getString(R.string.category_video_icon));
            holder.test_name.setTextColor(ContextCompat.getColor(holder.itemView.getContext(),R.color.black));
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder{
        TextView test_name,icon;

        public  MyViewHolder(View view){
            super(view);
            test_name=view.findViewById(R.id.test_name);
            icon=view.findViewById(R.id.icon);
            // The position is read when the row is tapped, not when it is created. Taps before
            // setClickListener is called are ignored.
            view.setOnClickListener(v -> {
                if(onVideoItemClickListener != null)
                    onVideoItemClickListener.onVideoAction(v,getAdapterPosition());
            });
        }
    }

    public interface OnVideoItemClickListener {
        void onVideoAction(View view, int position);
    }

    public void setClickListener(OnVideoItemClickListener callback) {
        this.onVideoItemClickListener = callback;
    }
}

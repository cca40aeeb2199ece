/*
 * Shows exam levels as selectable rows, each with one of three rotating icons, keeping the
 * selected row in white and the rest in the unselected colour. The selected index lives in
 * selectedPos, and the views of the last highlighted row are kept in the old_ fields so
 * setSelection can repaint that row directly. A tap reports the level id to
 * OnSubCatItemClickListener, moves the selection, paints the tapped row and then calls
 * notifyDataSetChanged so every row is rebound from selectedPos. add() replaces the data and
 * resets the selection to the first row.
 */
package com.TalviMex.android.examprep.new_category_design_1.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.examprep.R;
import com.TalviMex.android.examprep.new_category_design_1.bean.New_ExamLevelHandler;

import java.util.ArrayList;

public class New_CategoryExamLevelAdapter extends RecyclerView.Adapter<New_CategoryExamLevelAdapter.MyViewHolder> {
    /**
     * Replaced by add(); the empty default keeps getItemCount at zero before data arrives.
     */
    private ArrayList<New_ExamLevelHandler.ExamLevel> list=new ArrayList<>();
    OnSubCatItemClickListener onSubCatItemClickListener;

    /**
     * Views of the row last painted as selected, which setSelection greys out when the selection
     * moves. They belong to a recycled holder, so they may by now show a different position.
     */
    private TextView
            old_tvSubCatIc,
            old_tvSubCat;
    private View old_vSubCatSelected;

    /**
     * Index of the highlighted row; every bind compares its position against it.
     */
    private int selectedPos;

    /**
     * Icons cycle by position modulo 3, so rows 0, 3 and 6 share the first icon.
     */
    private final int[] textIcon = {
            R.string.category_one_icon,
            R.string.category_two_icon,
            R.string.category_three_icon
    };

    /**
     * Keeps the given list itself and does not notify the RecyclerView, so the caller must refresh
     * the list afterwards.
     */
    public void add(ArrayList<New_ExamLevelHandler.ExamLevel> list){
        this.list=list;
        selectedPos = 0;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.new_category_sub_cat_row, parent, false);
        return new New_CategoryExamLevelAdapter.MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        New_ExamLevelHandler.ExamLevel examLevel = list.get(position);
        // Position 4 gives 4 % 3 = 1, the second icon.
        holder.tvSubCatIc.setText( holder.itemView.getContext().getResources().getString(textIcon[(position%3)]));
        holder.tvSubCat.setText(examLevel.getExam_level_name());
        // mutate() gives this row its own background drawable, so recolouring it does not change
        // other rows that share the same resource.
        GradientDrawable drawable = ((GradientDrawable) holder.tvSubCatIc.getBackground().mutate());
        drawable.setColor(ContextCompat.getColor(holder.itemView.getContext(),android.R.color.transparent));
        // Row 0 seeds the previous-selection views, so the first tap away from the default
        // selection has a row to grey out.
        if(position == 0){
            old_tvSubCatIc = holder.tvSubCatIc;
            old_tvSubCat = holder.tvSubCat;
            old_vSubCatSelected = holder.vSubCatSelected;
        }
        if(selectedPos == position){
            drawable.setStroke(2,ContextCompat.getColor(holder.itemView.getContext(),R.color.white));
            holder.tvSubCatIc.setTextColor(ContextCompat.getColor(holder.itemView.getContext(),R.color.white));
            holder.tvSubCat.setTextColor(ContextCompat.getColor(holder.itemView.getContext(),R.color.white));
            holder.vSubCatSelected.setVisibility(View.VISIBLE);
        }else {
            drawable.setStroke(2,ContextCompat.getColor(holder.itemView.getContext(),R.color.sub_cat_unselected));
            holder.tvSubCatIc.setTextColor(ContextCompat.getColor(holder.itemView.getContext(),R.color.sub_cat_unselected));
            holder.tvSubCat.setTextColor(ContextCompat.getColor(holder.itemView.getContext(),R.color.sub_cat_unselected));
            holder.vSubCatSelected.setVisibility(View.INVISIBLE);
        }

        // position is captured at bind time; the tap ends in notifyDataSetChanged, which rebinds
        // every row and refreshes the captured value.
        holder.itemView.setOnClickListener(v -> {
            Log.e("SubCatDebug",""+position);
            // The listener is called without a null check, so setClickListener must run before any
            // row can be tapped.
            onSubCatItemClickListener.examLevelItemClicked(v,position,examLevel.getExam_level_id());
            // The old row is greyed out before the tapped row is painted; tapping the row that is
            // already selected skips the greying.
            setSelection(
                    position,
                    holder.tvSubCatIc,
                    holder.tvSubCat,
                    holder.vSubCatSelected,
                    holder.itemView.getContext());
            drawable.setStroke(2,ContextCompat.getColor(holder.itemView.getContext(),R.color.white));
            holder.tvSubCatIc.setTextColor(ContextCompat.getColor(holder.itemView.getContext(),R.color.white));
            holder.tvSubCat.setTextColor(ContextCompat.getColor(holder.itemView.getContext(),R.color.white));
            holder.vSubCatSelected.setVisibility(View.VISIBLE);
            // Rebinding all rows reapplies colours from the new selectedPos, which also fixes rows
            // whose views were recycled.
            notifyDataSetChanged();
        });

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Holds the icon, name and selection-marker views, looked up once per inflated row.
     */
    static class MyViewHolder extends RecyclerView.ViewHolder {
        private final TextView tvSubCatIc,tvSubCat;
        private final View vSubCatSelected;
        MyViewHolder(View view) {
            super(view);
            tvSubCatIc = view.findViewById(R.id.tv_sub_cat_ic);
            tvSubCat = view.findViewById(R.id.tv_sub_cat);
            vSubCatSelected = view.findViewById(R.id.v_sub_cat_selected);
        }
    }

    /**
     * Greys out the stored row only when the position really changes and all three old views are
     * known, then stores the given views and position as the new selection. An error while
     * repainting is logged, and the new selection is stored anyway.
     */
    public void setSelection(int newSelectedPos,TextView tvSubCatIc,TextView tvSubCat,View vSubCatSelected,Context context
    ) {
        if (old_tvSubCatIc != null
                && old_tvSubCat != null
                && old_vSubCatSelected != null
                && (newSelectedPos != selectedPos)
        ) {
            try {
                GradientDrawable drawable = ((GradientDrawable) old_tvSubCatIc.getBackground());
                drawable.setColor(ContextCompat.getColor(context, android.R.color.transparent));
                drawable.setStroke(2, ContextCompat.getColor(context, R.color.sub_cat_unselected));
                old_tvSubCatIc.setTextColor(ContextCompat.getColor(context, R.color.sub_cat_unselected));
                old_tvSubCat.setTextColor(ContextCompat.getColor(context, R.color.sub_cat_unselected));
                old_vSubCatSelected.setVisibility(View.GONE);
            } catch (Exception e) {
                Log.e("SubCatDebug", e.getMessage());
            }

        }
        this.old_tvSubCatIc = tvSubCatIc;
        this.old_tvSubCat = tvSubCat;
        this.old_vSubCatSelected = vSubCatSelected;
        this.selectedPos = newSelectedPos;
    }

    /**
     * examLevelId is taken from the ExamLevel bound at the tapped position.
     */
    public interface OnSubCatItemClickListener {
        void examLevelItemClicked(View view, int position, String examLevelId);
    }

    public void setClickListener(OnSubCatItemClickListener callback) {
        this.onSubCatItemClickListener = callback;
    }
}

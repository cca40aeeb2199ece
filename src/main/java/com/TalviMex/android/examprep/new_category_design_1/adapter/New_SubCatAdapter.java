/*
 * Shows one exam level's sub-categories and colours the selected one. A caller passes the list and
 * exam level id through add and must then notify the adapter itself. A tap moves selectedPos,
 * rebinds all rows, and hands the tapped item plus the stored exam level id to the listener.
 * selectedPos is the state shared by binding and clicking.
 */
package com.TalviMex.android.examprep.new_category_design_1.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.examprep.R;
import com.TalviMex.android.examprep.new_category_design_1.bean.New_SubCatHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Sub-category chips of the selected exam level; the tapped one is highlighted and its topics load.
 */
public class New_SubCatAdapter extends RecyclerView.Adapter<New_SubCatAdapter.MyViewHolder> {
    private List<New_SubCatHandler> list = new ArrayList<>();
    private String examLevelId;
    /**
     * Set to 0 by add and to a valid adapter position by taps. If no row matches it, every row is
     * simply drawn unselected.
     */
    private int selectedPos;
    private OnSubCatClickListener onSubCatClickListener;

    /**
     * Replaces the list and resets the selection to the first chip. It does not notify the adapter.
     */
    public void add(List<New_SubCatHandler> list, String examLevelId) {
        this.list = list;
        this.examLevelId = examLevelId;
        selectedPos = 0;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.new_category_featured_sub_cat_row, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        holder.name.setText(list.get(position).getSub_cat_name());
        // Both branches set a colour, so a recycled view never keeps the highlight of the row it
        // showed before.
        holder.name.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), position == selectedPos ? R.color.colorPrimary : R.color.sub_cat_unselected));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        private final TextView name;

        MyViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.tv_name);
            view.setOnClickListener(v -> {
                // Read at tap time because positions shift. NO_POSITION (-1) appears while the row
                // is being removed or laid out and would make list.get throw.
                int position = getAdapterPosition();
                if (position == RecyclerView.NO_POSITION)
                    return;
                // Saved before notifying so the rebinding pass already sees the new index.
                selectedPos = position;
                // Rebinds every row so both the old and new selection recolour. With 20 items, all
                // of them rebind, not just the two that changed.
                notifyDataSetChanged();
                if (onSubCatClickListener != null)
                    onSubCatClickListener.onSubCatAction(v, position, list.get(position), examLevelId);
            });
        }
    }

    public interface OnSubCatClickListener {
        void onSubCatAction(View view, int pos, New_SubCatHandler handler, String exam_level_id);
    }

    public void setClickListener(OnSubCatClickListener callback) {
        this.onSubCatClickListener = callback;
    }
}

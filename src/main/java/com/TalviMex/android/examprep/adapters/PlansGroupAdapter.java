/*
 * Lists price groups in a RecyclerView, each row showing the group name over a coloured strip, and
 * passes row taps to an optional listener. The adapter works on its own copy of the list given.
 * animateTo reshapes that copy toward a new list through removeItem, addItem and moveItem; each
 * edits the list and then sends the matching fine-grained notification, so RecyclerView animates
 * each change. The three passes run in a fixed order: removals, then additions, then moves.
 */
package com.TalviMex.android.examprep.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.examprep.R;
import com.TalviMex.android.examprep.customviews.CustomTextviews;
import com.TalviMex.android.examprep.model.GroupsPriceHandler;
import com.TalviMex.android.examprep.util.CommonUtilities;

import java.util.ArrayList;
import java.util.List;

public class PlansGroupAdapter extends RecyclerView.Adapter<PlansGroupAdapter.MyViewHolder> {

    List<GroupsPriceHandler> mModels;
    Context context;
    int count = 0;
    /**
     * Strip colours cycle by position modulo six, so row 7 gets strip2.
     */
    int[] colors = new int[]{R.color.strip1, R.color.strip2, R.color.strip3, R.color.strip4, R.color.strip5, R.color.strip6};

    public PlansGroupAdapter(Context context, List<GroupsPriceHandler> list) {
        this.context = context;
        mModels = new ArrayList<>(list);
    }

    public interface ClickListener {
        void ItemClicked(View v, int pos);
    }

    ClickListener clickListener;


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(context).inflate(R.layout.ealert_list_row, parent, false);
        return new MyViewHolder(v);
    }


    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        holder.strip.setBackgroundColor(ContextCompat.getColor(context, colors[position % colors.length]));
        holder.heading.setText(mModels.get(position).getGroup_name());
        holder.arrow.setCustomTypeface(CommonUtilities.TYPE_FACE.ICON_FONT, 0);
    }

    @Override
    public int getItemCount() {
        return mModels.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        CustomTextviews heading, arrow;
        RelativeLayout strip;
        View divider;

        public MyViewHolder(View itemView) {
            super(itemView);
            arrow = (CustomTextviews) itemView.findViewById(R.id.navy_arrow);
            heading = (CustomTextviews) itemView.findViewById(R.id.alert_heading);
            divider = itemView.findViewById(R.id.divider);
            divider.setVisibility(View.VISIBLE);
            strip = (RelativeLayout) itemView.findViewById(R.id.parent);
            strip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no listener set, taps do nothing; getAdapterPosition gives the row's
                    // current index, which takes into account any moves made since it was bound.
                    if (clickListener != null)
                        clickListener.ItemClicked(v, getAdapterPosition());
                }
            });
        }
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Each mutator changes mModels before it notifies, so the item count already matches when
     * RecyclerView reacts.
     */
    public GroupsPriceHandler removeItem(int position) {
        final GroupsPriceHandler model = mModels.remove(position);
        notifyItemRemoved(position);
        return model;
    }

    public void addItem(int position, GroupsPriceHandler model) {
        mModels.add(position, model);
        notifyItemInserted(position);
    }

    public void moveItem(int fromPosition, int toPosition) {
        final GroupsPriceHandler model = mModels.remove(fromPosition);
        mModels.add(toPosition, model);
        notifyItemMoved(fromPosition, toPosition);
    }

    /**
     * For current [A, B, C] and new [C, A, D]: removals drop B, giving [A, C]; additions insert D
     * at index 2, giving [A, C, D]; moves run from the end, leave D where it is, move A from 0 to
     * 1, and end with [C, A, D]. Membership checks use the models' equals.
     */
    public void animateTo(List<GroupsPriceHandler> models) {
        applyAndAnimateRemovals(models);
        applyAndAnimateAdditions(models);
        applyAndAnimateMovedItems(models);
    }

    private void applyAndAnimateRemovals(List<GroupsPriceHandler> newModels) {
        // Runs backward so that removing index i leaves the indices still to be visited unchanged.
        for (int i = mModels.size() - 1; i >= 0; i--) {
            final GroupsPriceHandler model = mModels.get(i);
            if (!newModels.contains(model)) {
                removeItem(i);
            }
        }
    }

    private void applyAndAnimateAdditions(List<GroupsPriceHandler> newModels) {
        for (int i = 0, count = newModels.size(); i < count; i++) {
            final GroupsPriceHandler model = newModels.get(i);
            // New items go in at their index in the new list; any remaining order differences are
            // left to the move pass.
            if (!mModels.contains(model)) {
                addItem(i, model);
            }
        }
    }

    private void applyAndAnimateMovedItems(List<GroupsPriceHandler> newModels) {
        for (int toPosition = newModels.size() - 1; toPosition >= 0; toPosition--) {
            final GroupsPriceHandler model = newModels.get(toPosition);
            // indexOf is looked up again at each step, so it sees the earlier moves; an item
            // already at its target, or one not found, is skipped.
            final int fromPosition = mModels.indexOf(model);
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition);
            }
        }
    }
}

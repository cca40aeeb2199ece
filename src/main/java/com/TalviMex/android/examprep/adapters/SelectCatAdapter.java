/*
 * Lists categories in groups under a letter header, each with a checkbox, and lets the user check
 * at most two. The adapter keeps its own copy of the list in mModels. onBindViewHolder records the
 * position, and bind compares that row's first letter with the previous row's to decide whether to
 * show the header. animateTo brings mModels in line with a new list through removals, then
 * additions, then moves, each sending item-level notifications. Clicks flip the checkbox and
 * report to an optional ClickListener. The two-selection limit is counted from the models' status
 * fields, which this class reads but never writes.
 */
package com.TalviMex.android.examprep.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.examprep.R;
import com.TalviMex.android.examprep.model.SelectMainCatSingleHandler;
import com.TalviMex.android.examprep.util.CommonUtilities;

import java.util.ArrayList;
import java.util.List;

public class SelectCatAdapter extends RecyclerView.Adapter<SelectCatAdapter.MyViewHolder> {
    Context context;
    List <SelectMainCatSingleHandler> presentList;
    List <Boolean> onList;
    ClickListener clickListener;
    private final LayoutInflater mInflater;
    /**
     * Copy of the constructor list, so add, remove and move calls never alter the caller's list.
     * Every position used by binding and clicks refers to this copy.
     */
    private final List<SelectMainCatSingleHandler> mModels;

    public SelectCatAdapter(Context context, List<SelectMainCatSingleHandler> pArrayList) {
        mInflater = LayoutInflater.from(context);
        mModels = new ArrayList<>(pArrayList);
        this.context=context;
        presentList = new ArrayList<>(mModels);
        onList = new ArrayList<>();
        String first_letter = "";
        for(int i = 0; i < presentList.size(); i++){
            Boolean show = false;
            if (!first_letter.equalsIgnoreCase(""+presentList.get(i).getCat_name().charAt(0))){
                first_letter = ""+presentList.get(i).getCat_name().charAt(0);
                show = true;
            }
            onList.add(show);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(final ViewGroup pViewGroup, int pI) {
        final View view = mInflater.inflate(R.layout.select_cat_row,
                pViewGroup, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder pMyViewHolder, final int pI) {
        // Stored before bind because bind looks up the previous row through this position.
        pMyViewHolder.boundPosition = pI;
        pMyViewHolder.bind(mModels.get(pI), pMyViewHolder);

    }

    @Override
    public int getItemCount() {
        return mModels.size();
    }



    public SelectMainCatSingleHandler removeItem(int position) {
        final SelectMainCatSingleHandler model = mModels.remove(position);
        notifyItemRemoved(position);
        return model;
    }

    public void addItem(int position, SelectMainCatSingleHandler model) {
        mModels.add(position, model);
        notifyItemInserted(position);
    }

    public void moveItem(int fromPosition, int toPosition) {
        final SelectMainCatSingleHandler model = mModels.remove(fromPosition);
        mModels.add(toPosition, model);
        notifyItemMoved(fromPosition, toPosition);
    }

    /**
     * The order matters. Removals run first, so the later index lookups see only wanted items.
     * Additions then insert new models at their target index, and moves fix the remaining order.
     * Membership is decided by the model's equals.
     */
    public void animateTo(List<SelectMainCatSingleHandler> models) {
        applyAndAnimateRemovals(models);
        applyAndAnimateAdditions(models);
        applyAndAnimateMovedItems(models);
        // A header depends on the row before it, so rows that only shifted are rebound too.
        notifyItemRangeChanged(0, mModels.size());
    }

    private void applyAndAnimateRemovals(List<SelectMainCatSingleHandler> newModels) {
        // Walks backward so removing index i doesn't shift the indexes still to be visited.
        for (int i = mModels.size() - 1; i >= 0; i--) {
            final SelectMainCatSingleHandler model = mModels.get(i);
            if (!newModels.contains(model)) {
                removeItem(i);
            }
        }
    }

    private void applyAndAnimateAdditions(List<SelectMainCatSingleHandler> newModels) {
        for (int i = 0, count = newModels.size(); i < count; i++) {
            final SelectMainCatSingleHandler model = newModels.get(i);
            if (!mModels.contains(model)) {
                addItem(i, model);
            }
        }
    }

    private void applyAndAnimateMovedItems(List<SelectMainCatSingleHandler> newModels) {
        // Walks from the end, moving each model into its target slot. With current [B, A] and new
        // [A, B], at toPosition 1 B is found at 0 and moved to 1, giving [A, B]. Then toPosition 0
        // already holds A and needs no move.
        for (int toPosition = newModels.size() - 1; toPosition >= 0; toPosition--) {
            final SelectMainCatSingleHandler model = newModels.get(toPosition);
            final int fromPosition = mModels.indexOf(model);
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition);
            }
        }
    }

    public class MyViewHolder extends RecyclerView.ViewHolder  implements View.OnClickListener {
        private final TextView titleName;
        private final TextView tvText;
        private final CheckedTextView ctv;
        private final RelativeLayout mRow;
        /**
         * Position last passed to onBindViewHolder; bind reads it to find the previous row.
         */
        private int boundPosition;
        public MyViewHolder(View itemView) {
            super(itemView);
            titleName = (TextView) itemView.findViewById(R.id.titleName);
            tvText = (TextView) itemView.findViewById(R.id.cat_name);
            mRow = (RelativeLayout) itemView.findViewById(R.id.Row);
            ctv = (CheckedTextView) itemView.findViewById(R.id.cat_selected);
            ctv.setOnClickListener(this);
            mRow.setOnClickListener(this);
        }

        /**
         * The checkbox is checked only when the status equals "Y", ignoring case.
         */
        public void bind(SelectMainCatSingleHandler model, MyViewHolder pMyViewHolder) {
            pMyViewHolder.ctv.setChecked(model.getStatus().equalsIgnoreCase("Y") ? true : false);
            // The header flag compares the row at the position passed to onBindViewHolder with
            // the row before it in the current list.
            if (boundPosition == 0 || !(""+mModels.get(boundPosition - 1).getCat_name().charAt(0))
                    .equalsIgnoreCase(""+model.getCat_name().charAt(0))) {
                // Example: names Apple, avocado and Banana give header "A" on row 0 and none on
                // row 1, since the letters match ignoring case, then "B" on row 2. Every name
                // needs at least one character, because charAt(0) throws on an empty one.
                pMyViewHolder.titleName.setText(String.valueOf(model.getCat_name().toUpperCase().charAt(0)));
                pMyViewHolder.titleName.setVisibility(View.VISIBLE);
            } else {
                pMyViewHolder.titleName.setVisibility(View.GONE);
            }
            tvText.setText(model.getCat_name());
        }

        @Override
        public void onClick(View view) {
            // Ignores taps on a row that has no adapter position, since the callbacks need one.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
            if (ctv.isChecked()) {
                ctv.setChecked(false);
                if(clickListener != null) {
                    clickListener.UnSelected(view, getAdapterPosition());
                }
            } else {
                // Counts statuses in mModels rather than visible checkboxes, so off-screen rows
                // are included. With two models at "Y", tapping an unchecked row shows the toast
                // and leaves it unchecked, with no callback.
                int selectedCount = 0;
                for(int i=0 ; i < mModels.size(); i++ ) {
                    if (mModels.get(i).getStatus().equalsIgnoreCase("Y")) {
                        selectedCount++;
                    }
                }
                if(selectedCount < 2) {
                    ctv.setChecked(true);
                    if(clickListener != null) {
                        clickListener.Selected(view, getAdapterPosition());
                    }
                } else {
                    CommonUtilities.showToast(context, "Maximum 2 categories can be selected ");
                }
            }
        }
    }

    /**
     * Callbacks receive the tapped view (checkbox or row) and the adapter position. Setting a
     * listener is optional, since every call checks for null.
     */
    public interface ClickListener {
        public void Selected(View view, int position);
        public void UnSelected(View view, int position);
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }
}

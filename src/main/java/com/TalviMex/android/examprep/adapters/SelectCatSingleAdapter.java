/*
 * Lists categories under letter headers but allows a single selection, shown by a visible tick
 * image. mModels is the adapter's own copy of the list; animateTo brings it in line with a new
 * list through removals, additions and moves. Tapping the tick image or the row does the same
 * thing, except for the value passed to Selected. Deselecting hides the tick and calls UnSelected.
 * Selecting while another model holds "Y" rewrites the statuses in mModels and rebinds everything.
 * Selecting with nothing set shows the tick and calls Selected.
 */
package com.TalviMex.android.examprep.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.examprep.R;
import com.TalviMex.android.examprep.model.SelectMainCatSingleHandler;

import java.util.ArrayList;
import java.util.List;

public class SelectCatSingleAdapter extends RecyclerView.Adapter<SelectCatSingleAdapter.MyViewHolder> {
    Context context;
    List <SelectMainCatSingleHandler> presentList;
    List <Boolean> onList;
    ClickListener clickListener;
    private final LayoutInflater mInflater;
    /**
     * Copy of the constructor list; all positions in binding, headers and clicks index into it,
     * and status swaps edit its models directly.
     */
    private final List<SelectMainCatSingleHandler> mModels;

    public SelectCatSingleAdapter(Context context, List<SelectMainCatSingleHandler> pArrayList) {
        mInflater = LayoutInflater.from(context);
        mModels = new ArrayList<>(pArrayList);
        this.context=context;
        presentList = new ArrayList<>(mModels);
        onList = new ArrayList<>();
        String first_letter = "";
        for(int i = 0; i < presentList.size(); i++) {
            Boolean show = false;
            if(!first_letter.equalsIgnoreCase(""+presentList.get(i).getCat_name().charAt(0))) {
                first_letter = ""+presentList.get(i).getCat_name().charAt(0);
                show = true;
            }
            onList.add(show);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(final ViewGroup pViewGroup, int pI) {
        final View view = mInflater.inflate(R.layout.select_cat_row_single,
                pViewGroup, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder pMyViewHolder, final int pI) {
        // The header decision inside bind uses the holder's getAdapterPosition(), not pI.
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
     * Removals run first so the later lookups see only wanted items, then additions at their
     * target index, then moves to fix the order. Membership uses the model's equals.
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
        // Walks from the end, so each model placed at toPosition stays put while lower slots are
        // filled.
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
        private final ImageView cat_image;
        private final RelativeLayout mRow;
        public MyViewHolder(View itemView) {
            super(itemView);
            titleName = (TextView) itemView.findViewById(R.id.titleName);
            tvText = (TextView) itemView.findViewById(R.id.cat_name);
            mRow = (RelativeLayout) itemView.findViewById(R.id.Row);
            cat_image = (ImageView) itemView.findViewById(R.id.cat_image);
        }

        /**
         * The tick follows a status of "Y", ignoring case, so after notifyDataSetChanged only rows
         * whose model holds "Y" show it.
         */
        public void bind(SelectMainCatSingleHandler model, MyViewHolder pMyViewHolder) {
            if(model.getStatus().equalsIgnoreCase("Y")){
                pMyViewHolder.cat_image.setVisibility(View.VISIBLE);
            } else {
                pMyViewHolder.cat_image.setVisibility(View.GONE);
            }
            if (isHeader(getAdapterPosition())) {
                pMyViewHolder.titleName.setText(String.valueOf(model.getCat_name().toUpperCase().charAt(0)));
                pMyViewHolder.titleName.setVisibility(View.VISIBLE);
            } else {
                pMyViewHolder.titleName.setVisibility(View.GONE);
            }
            pMyViewHolder.tvText.setText(model.getCat_name());
            // Listeners are reattached on every bind; the holder handles taps on both the tick
            // image and the whole row.
            pMyViewHolder.cat_image.setOnClickListener(this);
            pMyViewHolder.mRow.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Both branches act the same except for the last value passed to Selected: 1 for a tap
            // on the tick image, 2 for a tap on the row.
            if (view.getId() == R.id.cat_image){
                // A visible tick marks this row as selected. Hiding it deselects and reports
                // UnSelected, while the model's status is left unchanged here.
                if (cat_image.getVisibility() == View.VISIBLE) {
                    cat_image.setVisibility(View.GONE);
                    if (clickListener != null) {
                        clickListener.UnSelected(view, getAdapterPosition());
                    }
                } else {
                    boolean isSet = false;
                    for (int i = 0; i < mModels.size(); i++) {
                        if (mModels.get(i).getStatus().equalsIgnoreCase("Y")) {
                            isSet = true;
                            break;
                        }
                    }
                    // Another model is already selected. The first model at "Y" becomes "N", the
                    // tapped row's model becomes "Y", and a full rebind moves the tick. For
                    // example, statuses [Y, N] and a tap on row 1 give [N, Y]. No Selected
                    // callback is sent in this path.
                    if (isSet) {
                        for (int i = 0; i < mModels.size(); i++) {
                            if (mModels.get(i).getStatus().equalsIgnoreCase("Y")) {
                                mModels.get(i).setStatus("N");
                                mModels.get(getAdapterPosition()).setStatus("Y");
                                notifyDataSetChanged();
                                break;
                            }
                        }
                    } else {
                        // Nothing is selected yet, so only the tick view changes here and the
                        // listener is told with value 1.
                        cat_image.setVisibility(View.VISIBLE);
                        if (clickListener != null) {
                            clickListener.Selected(view, getAdapterPosition(), 1);
                        }
                    }
                }
            } else if (view.getId() == R.id.Row){
                if (cat_image.getVisibility() == View.VISIBLE) {
                    cat_image.setVisibility(View.GONE);
                    if(clickListener != null) {
                        clickListener.UnSelected(view, getAdapterPosition());
                    }
                } else {
                    boolean isSet = false;
                    for (int i = 0; i < mModels.size(); i++) {
                        if (mModels.get(i).getStatus().equalsIgnoreCase("Y")) {
                            isSet = true;
                            break;
                        }
                    }
                    // The same status swap and full rebind as the tick-image branch.
                    if (isSet) {
                        for (int i = 0; i < mModels.size(); i++) {
                            if (mModels.get(i).getStatus().equalsIgnoreCase("Y")) {
                                mModels.get(i).setStatus("N");
                                mModels.get(getAdapterPosition()).setStatus("Y");
                                notifyDataSetChanged();
                                break;
                            }
                        }
                    } else {
                        // First selection from a row tap; the listener receives value 2.
                        cat_image.setVisibility(View.VISIBLE);
                        if (clickListener != null) {
                            clickListener.Selected(view, getAdapterPosition(), 2);
                        }
                    }
                }
            }
        }
    }

    /**
     * radioButtonVal tells the listener which part of the row was tapped: 1 for the image, 2 for
     * the row.
     */
    public interface ClickListener {
        public void Selected(View view, int position, int radioButtonVal);
        public void UnSelected(View view, int position);
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * A row starts a letter group when it is first, or when its first character differs, ignoring
     * case, from the previous row's. Names must be non-empty.
     */
    private boolean isHeader(int position) {
        return position == 0 || !("" + mModels.get(position - 1).getCat_name().charAt(0))
                .equalsIgnoreCase("" + mModels.get(position).getCat_name().charAt(0));
    }

}

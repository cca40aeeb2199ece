/*
 * Shows pricing plans, each row with a name, a price and a vertical list of description lines
 * built from the plan's string array, and forwards row taps to an OnPlanPricingClickListener. Data
 * comes from the first constructor or from add(), and either way the given list is kept as is.
 * Description lines are rebuilt from scratch on every bind, so recycled rows never keep lines from
 * a previous plan.
 */
package com.TalviMex.android.examprep.new_category_design_1.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.examprep.R;
import com.TalviMex.android.examprep.new_category_design_1.bean.New_PlanPricingHandler;
import com.TalviMex.android.examprep.util.CommonUtilities;

import java.util.ArrayList;
import java.util.List;

public class New_CategoryPlanPricingAdapter extends RecyclerView.Adapter<New_CategoryPlanPricingAdapter.MyViewHolder> {
    private final Context context;
    private final LayoutInflater mInflater;
    /**
     * Can become null through the first constructor or add(); getItemCount guards against that.
     */
    private List<New_PlanPricingHandler> list = new ArrayList<>();
    private OnPlanPricingClickListener onPlanPricingClickListener;

    public New_CategoryPlanPricingAdapter(Context context, List<New_PlanPricingHandler> list) {
        this.context = context;
        this.list = list;

        this.mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    /**
     * Leaves the empty default list in place until add() supplies data.
     */
    public New_CategoryPlanPricingAdapter(Context context) {
        this.context = context;
        this.mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    /**
     * Does not notify the RecyclerView, so callers must refresh after replacing the list.
     */
    public void add(ArrayList<New_PlanPricingHandler> list) {
        this.list = list;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.new_category_plan_pricing_row, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        New_PlanPricingHandler plan = list.get(position);
        holder.tvName.setText(plan.getName());
        holder.tvPricing.setText(plan.getPricing());
        setDescText(holder.lnDesc, plan.getDesc(), holder.itemView.getContext());
        // position is captured at bind time; the listener is reattached on each bind, so a rebind
        // keeps it current.
        holder.itemView.setOnClickListener(v -> {
            if (onPlanPricingClickListener != null)
                onPlanPricingClickListener.onPlanPricingAction(v, position);
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as no rows rather than failing.
        if (list == null) {
            return 0;
        }
        return list.size();
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        private final TextView
                tvName,
                tvPricing;
        private final LinearLayout lnDesc;

        public MyViewHolder(View view) {
            super(view);
            tvName = view.findViewById(R.id.tv_name);
            tvPricing = view.findViewById(R.id.tv_pricing);
            lnDesc = view.findViewById(R.id.ln_desc);
        }
    }

    public interface OnPlanPricingClickListener {
        void onPlanPricingAction(View view, int position);
    }

    public void setClickListener(OnPlanPricingClickListener callback) {
        this.onPlanPricingClickListener = callback;
    }

    /**
     * Clears the container first because a recycled row still holds the previous plan's lines,
     * then inflates one line per string in order, so a three-string array yields three lines.
     * descText must not be null, since the loop iterates it directly.
     */
    private void setDescText(LinearLayout lnDesc, String[] descText, Context context) {
        lnDesc.removeAllViews();
        for (String s : descText) {
            // Inflated with a null parent, so layout_ attributes on the row's root are ignored and
            // the LinearLayout supplies default params on addView.
            View view = LayoutInflater.from(context).inflate(R.layout.category_desc_text_row, null
            );
            TextView
                    tvDesc = view.findViewById(R.id.tv_desc);
            tvDesc.setText(s);
            // Each line gets the CALIBRI typeface through the shared helper before it is added.
            CommonUtilities.setTypeface(context, tvDesc, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI,
                    0);
            lnDesc.addView(view);
        }
    }
}

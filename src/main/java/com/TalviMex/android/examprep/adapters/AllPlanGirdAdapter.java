/*
 * Fills one plan's grid with a cell per purchase option, labelled either with the pack name or
 * with months plus description, and priced in rupees or dollars. Tapping a cell turns that option
 * into a one-element OrderHandler list, stores it as JSON in the selectedPacks preference and
 * starts BuyPacksWalletWork. While isShowMore is true only the first three options are shown, and
 * notifyData switches this and redraws.
 */
package com.TalviMex.android.examprep.adapters;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.examprep.R;
import com.TalviMex.android.examprep.classes.BuyPacksWalletWork;
import com.TalviMex.android.examprep.classes.PacksActivityNew;
import com.TalviMex.android.examprep.model.MonthlyHandler;
import com.TalviMex.android.examprep.model.OrderHandler;
import com.TalviMex.android.examprep.util.CommonUtilities;
import com.TalviMex.android.examprep.util.SharedPrefManager;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class AllPlanGirdAdapter extends RecyclerView.Adapter<AllPlanGirdAdapter.MyViewHolder> {

    Context mContext;
    List<MonthlyHandler> mModels;
    private final int currencyType, planType;
    private final String planDesc;
    /**
     * True means the grid is collapsed to three cells; false shows every option.
     */
    private boolean isShowMore;
    LayoutInflater inflater;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        LinearLayout row_layer;
        TextView price, months;

        public MyViewHolder(final View itemView) {
            super(itemView);
            row_layer = itemView.findViewById(R.id.row_layer);
            months = itemView.findViewById(R.id.months);
            price = itemView.findViewById(R.id.price);
        }
    }

    AllPlanGirdAdapter(Context context, List<MonthlyHandler> models, int planType, int currencyType, String planDesc, boolean isShowMore) {
        this.mContext = context;
        // Copied into a new ArrayList, so later changes to the caller's list do not change this
        // grid's item count.
        this.mModels = new ArrayList<MonthlyHandler>(models);
        this.planType = planType;
        this.currencyType = currencyType;
        this.planDesc = planDesc;

        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.isShowMore = isShowMore;

        CommonUtilities._Log(CommonUtilities.logs.e, "AllPlanGirdAdapter", "isShowMore=" + isShowMore + "");
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = inflater.inflate(R.layout.plans_single_grid, viewGroup, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder myViewHolder, final int finalI) {
        // Plan type 4 is labelled with the pack name, and every other type uses months and
        // description joined by the string_space_string resource.
        if (planType == 4) {
            myViewHolder.months.setText(mModels.get(finalI).getPack_name());
        } else {
            myViewHolder.months.setText(mContext.getResources().getString(R.string.string_space_string, mModels.get(finalI).getMonths(), mModels.get(finalI).getDesc()));
        }
        // Currency type 1 gets the rupee sign and every other value the dollar sign, and the price
        // string goes through CommonUtilities.formatPrice.
        myViewHolder.price.setText(mContext.getResources().getString(R.string.string_space_string, currencyType == 1 ? "₹ " : "$ ", CommonUtilities.formatPrice(mModels.get(finalI).getPrice())));

        myViewHolder.row_layer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtilities._Log(CommonUtilities.logs.e, "Adapter", "AllPlanGirdAdapter ");

                List<OrderHandler> orderHandlerList = new ArrayList<>();
                OrderHandler orderHandler = new OrderHandler();

                orderHandler.setName(mModels.get(finalI).getPack_name());
                orderHandler.setDdate(mModels.get(finalI).getPack_date());

                try {
                    // A price that is not a number sends the hosting activity back, which needs
                    // mContext to be a PacksActivityNew or the cast throws ClassCastException. The
                    // handler then carries on, storing the order with no price set by this call
                    // and starting the purchase screen.
                    orderHandler.setPrice(Double.parseDouble(mModels.get(finalI).getPrice()));
                } catch (NumberFormatException e) {
                    ((PacksActivityNew) mContext).onBackPressed();
                }

                orderHandler.setId(mModels.get(finalI).getProduct_id());
                orderHandler.setGroup_id(mModels.get(finalI).getGroup_id());
                orderHandler.setMonth(mModels.get(finalI).getMonths());
                // TextUtils.isEmpty treats null and empty alike, so either falls back to the
                // plan's description.
                orderHandler.setPro_desc(TextUtils.isEmpty(mModels.get(finalI).getPro_desc()) ? planDesc : mModels.get(finalI).getPro_desc());

                orderHandlerList.add(orderHandler);

                Gson gson = new Gson();
                // A single selection is still serialized as a JSON array, because the list itself
                // is what gets stored.
                String json = gson.toJson(orderHandlerList);

                // The stored value replaces any earlier selection before the next screen is
                // started.
                SharedPrefManager.setPrefVal(mContext, "selectedPacks", json);
                CommonUtilities._Log(CommonUtilities.logs.e, "APGA", "json=" + json);

                mContext.startActivity(new Intent(mContext, BuyPacksWalletWork.class));
            }
        });
    }

    @Override
    public int getItemCount() {
        CommonUtilities._Log(CommonUtilities.logs.e, "getItemCount", "isShowMore=" + isShowMore + "");
        // Returning 3 relies on AllPlanAdapter passing true only when there are more than three
        // options; a shorter list with true would make binding read past its end.
        return isShowMore ? 3 : mModels.size();
    }

    public void notifyData(boolean isShowMore) {
        CommonUtilities._Log(CommonUtilities.logs.e, "notifyData", "isShowMore=" + isShowMore + "");
        this.isShowMore = isShowMore;

        // The whole grid is redrawn because the item count moves between 3 and the full size.
        notifyDataSetChanged();
    }
}

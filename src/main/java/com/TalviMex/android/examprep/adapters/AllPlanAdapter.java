/*
 * Binds a RecyclerView of plans. Each row shows an HTML header made from the plan's description
 * followed by its heading, an optional HTML footer of instructions, and a nested three-column grid
 * of purchase options. On every bind the options are parsed from the row's JSON plans string into
 * MonthlyHandler objects and handed to a new AllPlanGirdAdapter. The viewMore flag stored on each
 * AllPlanHandler decides whether that grid starts cut to three cells, and a view-more layer clears
 * the flag and expands the grid. Taps on a whole row go to the listener given to setClickListener.
 */
package com.TalviMex.android.examprep.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.examprep.R;
import com.TalviMex.android.examprep.model.AllPlanHandler;
import com.TalviMex.android.examprep.model.MonthlyHandler;
import com.TalviMex.android.examprep.util.CommonUtilities;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AllPlanAdapter extends RecyclerView.Adapter<AllPlanAdapter.MyViewHolder> {

    Context mContext;
    /**
     * Public and read on each bind, so an owner that changes it must call a notify method for the
     * rows to follow.
     */
    public List<AllPlanHandler> list;
    private final int currencyType;
    ClickListener clickListener;

    private final LayoutInflater mInflater;

    /**
     * Used both as the grid's span count and as the threshold above which a row starts collapsed
     * behind a view-more layer.
     */
    private final int columns = 3;

    public AllPlanAdapter(Context context, List<AllPlanHandler> list, int currencyType) {
        this.mContext = context;
        this.list = list;
        this.currencyType = currencyType;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.all_plan_row, parent, false);
        return new MyViewHolder((view));
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        AllPlanHandler obj = list.get(position);

        // Description and heading are joined with no separator and rendered as one HTML document.
        setWebView(holder.wVHeader, obj.getPlan_desc() + obj.getPlan_heading());

        // Visibility is set in both branches because holders are recycled, and a footer left
        // visible from an earlier row would otherwise show old instructions.
        if (obj.getInstructions().isEmpty()) {
            holder.wVFooter.setVisibility(View.GONE);
        } else {
            holder.wVFooter.setVisibility(View.VISIBLE);
            setWebView(holder.wVFooter, obj.getInstructions());
        }

        // A null list from a parse failure and an empty list take the same branch, which clears
        // the grid adapter so a recycled holder shows no old cells.
        List<MonthlyHandler> gridList = getGridList(position);
        if (gridList != null && gridList.size() > 0) {
            // Recomputed on every bind, so a row expanded through view more starts collapsed again
            // whenever it is bound again; five options give true and the grid shows three.
            list.get(position).setViewMore(gridList.size() > columns);

            setAdapter(holder, gridList, obj.getPlan_type(), obj.getPlan_desc(), position);
        } else {
            list.get(position).setViewMore(false);
            holder.rVGrid.setAdapter(null);
            holder.viewMoreLayer.setVisibility(View.GONE);
        }
    }

    private void setAdapter(final MyViewHolder holder, List<MonthlyHandler> gridList, int PlanType, String planDesc, final int IPos) {
        // A new grid adapter is built for each bind and takes the row's current viewMore flag as
        // its starting collapsed state.
        final AllPlanGirdAdapter adapter = new AllPlanGirdAdapter(mContext, gridList, PlanType, currencyType, planDesc, list.get(IPos).isViewMore());
        holder.rVGrid.setAdapter(adapter);
        holder.rVGrid.setLayoutManager(new GridLayoutManager(mContext, columns));
        // With nested scrolling off, scroll gestures go to the outer list and not to the inner
        // grid.
        holder.rVGrid.setNestedScrollingEnabled(false);

        // The listener is attached only when there are more options than columns, and it captures
        // this bind's grid adapter and row index.
        if (gridList.size() > columns) {
            holder.viewMoreLayer.setVisibility(View.VISIBLE);
            holder.viewMoreLayer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.viewMoreLayer.setVisibility(View.GONE);
                    list.get(IPos).setViewMore(false);
                    adapter.notifyData(false);
                }
            });
        } else {
            holder.viewMoreLayer.setVisibility(View.GONE);
        }
    }

    /**
     * Returns one MonthlyHandler for each element of the row's plans JSON array, or null if
     * anything throws while parsing.
     */
    private List<MonthlyHandler> getGridList(int position) {
        List<MonthlyHandler> planList = new ArrayList<>();
        try {
            JSONArray plans = new JSONArray(list.get(position).getPlans());
            for (int i = 0; i < plans.length(); i++) {
                JSONObject jsonObject = plans.getJSONObject(i);

                MonthlyHandler model = new MonthlyHandler();
                // Every key except pro_desc is required, and getString throws on a missing key,
                // which discards the whole list rather than skipping one entry.
                model.setGroup_id(jsonObject.getString("group_id"));
                model.setMonths(jsonObject.getString("months"));
                model.setPrice(jsonObject.getString("price"));
                model.setProduct_id(jsonObject.getString("product_id"));
                model.setPack_date(jsonObject.getString("pack_date"));
                model.setPack_name(jsonObject.getString("name"));
                // An absent pro_desc becomes an empty string, which the grid adapter later
                // replaces with the plan description.
                model.setPro_desc(jsonObject.has("pro_desc") ? jsonObject.getString("pro_desc") : "");
                model.setDesc(jsonObject.getString("desc"));

                planList.add(model);
            }

        } catch (Exception e) {
            CommonUtilities._Log(CommonUtilities.logs.e, "getGridList", "e=" + e);
            return null;
        }
        return planList;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        WebView wVHeader, wVFooter;
        RecyclerView rVGrid;
        LinearLayout footerLayer;
        LinearLayout viewMoreLayer;
        TextView viewMore;

        public MyViewHolder(final View itemView) {
            super(itemView);
            wVHeader = itemView.findViewById(R.id.wVHeader);
            wVFooter = itemView.findViewById(R.id.wVFooter);
            rVGrid = itemView.findViewById(R.id.rVGrid);
            footerLayer = itemView.findViewById(R.id.footerLayer);
            viewMoreLayer = itemView.findViewById(R.id.viewMoreLayer);
            viewMore = itemView.findViewById(R.id.viewMore);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        // getAdapterPosition can be RecyclerView.NO_POSITION while the item is
                        // being removed or before layout, and that value is passed on unchanged.
                        clickListener.ItemClicked(v, getAdapterPosition());
                    }
                }
            });
        }

    }

    public interface ClickListener {
        void ItemClicked(View view, int position);
    }

    public void setClickListener(ClickListener itemClickListener) {
        this.clickListener = itemClickListener;
    }

    /**
     * Prepares a WebView for static HTML: long presses are consumed so no selection or context
     * menu appears, zoom controls are off and the default text size is 12.
     */
    private void setWebView(WebView webView, String data) {
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        webView.getSettings().setDefaultFontSize(12);
        webView.setLongClickable(false);
        webView.setVerticalScrollBarEnabled(true);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.loadDataWithBaseURL(null, data, "text/html", "UTF-8", null);
    }
}

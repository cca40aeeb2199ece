/*
 * Shows a list of orders with name, date, a currency-formatted price and an optional details link.
 * The adapter keeps its own copy of the order list, and removeAt is the only way to change it.
 * Tapping a row's cross icon forwards the row layout and position to an optional ClickListener,
 * and the view details link opens the order's description in a web dialog.
 */
package com.TalviMex.android.examprep.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.TalviMex.android.examprep.R;
import com.TalviMex.android.examprep.customviews.CustomTextviews;
import com.TalviMex.android.examprep.model.OrderHandler;
import com.TalviMex.android.examprep.util.CommonUtilities;
import com.TalviMex.android.examprep.util.SharedPrefManager;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * getItemId returns 0 for every row, so item ids cannot tell rows apart.
 */
public class OrderAdapter extends BaseAdapter
{
    Context mContext;
    List<OrderHandler> mModels;
    LayoutInflater inflater;
    ClickListener clickListener;

    public OrderAdapter(Context context, List<OrderHandler> models)
    {
        mContext = context;
        // Copying the list means later changes to the caller's list do not reach this adapter;
        // removals must go through removeAt.
        mModels = new ArrayList<>(models);
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount()
    {
        return mModels.size();
    }

    @Override
    public Object getItem(int position)
    {
        return mModels.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent)
    {
        MyViewHolder holder;
        if(view == null)
        {
            view = inflater.inflate(R.layout.order_custom_row, parent, false);
            holder = new MyViewHolder();
            holder.order_name = (TextView) view.findViewById(R.id.order_name);
            holder.order_date = (TextView) view.findViewById(R.id.order_date);
            holder.order_price = (TextView) view.findViewById(R.id.order_price);
            holder.cross_icon = (CustomTextviews) view.findViewById(R.id.cross_icon);
            holder.view_details = (TextView) view.findViewById(R.id.view_details);
            holder.mRow = (LinearLayout) view.findViewById(R.id.mRow);

            view.setTag(holder);
        }
        else {holder = (MyViewHolder) view.getTag();}

        holder.cross_icon.setTypeface(CommonUtilities.getTypeface(mContext, CommonUtilities.TYPE_FACE.EXAMPREP));
        holder.order_date.setText(mModels.get(position).getDdate());
        holder.order_name.setText(mModels.get(position).getName());

        // The pattern always prints two decimals and groups thousands: 1234.5 becomes 1,234.50,
        // and 0.5 becomes .50 because no integer digit is required.
        DecimalFormat formatter = new DecimalFormat("#,###.00");
        String formatted = formatter.format(mModels.get(position).getPrice());
        CommonUtilities._Log(CommonUtilities.logs.e, "OrderAdapter", "formatted="+formatted);
        // A stored currency_type of 1 gives a rupee prefix; any other value, including an unset
        // one, gives a dollar prefix.
        holder.order_price.setText((SharedPrefManager.getIntPrefVal(mContext, "currency_type") == 1 ? "₹ " : "$ ")+formatted);

        final MyViewHolder finalHolder = holder;
        // Listeners are set again on every bind, so the captured position and holder always match
        // the row being shown.
        holder.cross_icon.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(clickListener != null)
                    clickListener.ItemClicked(finalHolder.mRow, position);
            }
        });

        // TextUtils.isEmpty treats null and empty alike, so orders without a description get no
        // details link.
        holder.view_details.setVisibility(TextUtils.isEmpty(mModels.get(position).getPro_desc()) ? View.GONE : View.VISIBLE);
        holder.view_details.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                CommonUtilities.showWebDialog(mContext, mModels.get(position).getName(), mModels.get(position).getPro_desc());
            }
        });

        return view;
    }

    public void setClickListener(ClickListener clickListener)
    {
        this.clickListener = clickListener;
    }

    /**
     * The position passed back by the cross icon's click matches this list's index, since both
     * come from the same copy.
     */
    public void removeAt(int pos)
    {
        mModels.remove(pos);
        notifyDataSetChanged();
    }

    public class MyViewHolder
    {
        LinearLayout mRow;
        TextView order_name, order_date, order_price, view_details;
        CustomTextviews cross_icon;
    }

    public interface ClickListener
    {
        void ItemClicked(View view, int position);
    }
}

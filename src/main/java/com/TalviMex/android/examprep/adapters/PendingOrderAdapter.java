/*
 * Shows pending orders in a RecyclerView, each with an HTML-formatted name, a date and amount
 * line, and an activate button. The adapter works on a copy of the list passed in and has no
 * method to change it afterwards. A button press is forwarded, with the bound position, to an
 * optional ClickListener.
 */
package com.TalviMex.android.examprep.adapters;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.examprep.R;
import com.TalviMex.android.examprep.model.PendingOrderHandler;

import java.util.ArrayList;
import java.util.List;

public class PendingOrderAdapter extends RecyclerView.Adapter<PendingOrderAdapter.MyViewHolder>
{
    Context context;
    List<PendingOrderHandler> mModels;
    LayoutInflater inflater;
    ClickListener clickListener;

    public class MyViewHolder extends RecyclerView.ViewHolder
    {
        TextView order_name, order_detail;
        Button activate_btn;

        public MyViewHolder(View view)
        {
            super(view);

            order_name = view.findViewById(R.id.order_name);
            order_detail = view.findViewById(R.id.order_detail);
            activate_btn = view.findViewById(R.id.activate_btn);
        }
    }

    public void setClickListener(ClickListener clickListener)
    {
        this.clickListener = clickListener;
    }

    public interface ClickListener
    {
        void ItemClicked(View view, int position);
    }

    /**
     * The list is copied, so the shown items stay fixed even if the caller later changes its list.
     */
    public PendingOrderAdapter(Context context, List<PendingOrderHandler> models)
    {
        this.context = context;
        mModels = new ArrayList<>(models);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = inflater.inflate(R.layout.pending_orders_row, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position)
    {
        // From API 24 the name is parsed with the mode-taking overload; older devices use the
        // single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            holder.order_name.setText(Html.fromHtml(mModels.get(position).getName(),
                    Html.FROM_HTML_MODE_LEGACY));
        else
            holder.order_name.setText(Html.fromHtml(mModels.get(position).getName()));

        holder.order_detail.setText(mModels.get(position).getOrder_date()+ " | Amount: "+
                mModels.get(position).getAmount());
        // The view passed on is the activate button itself, and the position is the one captured
        // at bind time; with no listener set, a press does nothing.
        holder.activate_btn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (clickListener != null)
                    clickListener.ItemClicked(view, position);
            }
        });
    }

    @Override
    public int getItemCount()
    {
        return mModels.size();
    }
}

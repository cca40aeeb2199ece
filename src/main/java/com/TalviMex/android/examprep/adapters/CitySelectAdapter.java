/*
 * Lists city names from TCYCityBean items in a RecyclerView, using the country row layout with its
 * code column hidden. Row taps go to a ClickListener with the adapter position. The list passed in
 * is held by reference, so the caller's later changes show once the adapter is notified.
 */
package com.TalviMex.android.examprep.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.examprep.R;
import com.TalviMex.android.examprep.model.TCYCityBean;
import com.TalviMex.android.examprep.util.CommonUtilities;

import java.util.ArrayList;
import java.util.List;

public class CitySelectAdapter extends RecyclerView.Adapter<CitySelectAdapter.MyViewHolder> {

    List<TCYCityBean> resultList = new ArrayList<>();
    Context mContext;
    LayoutInflater inflater;
    ClickListener clickListener;

    public CitySelectAdapter(Context context, ArrayList<TCYCityBean> list) {
        mContext = context;
        // The list must not be null, because its toString is logged on the next line.
        resultList = list;
        CommonUtilities._Log(CommonUtilities.logs.e,"CitySelectAdapter ","resultList "+resultList.toString());
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With a null root, the layout's own width and height attributes are dropped, so the
        // layout manager's default params size the row.
        View view = inflater.inflate(R.layout.country_row_layout, null);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        CommonUtilities._Log(CommonUtilities.logs.e,"CitySelectAdapter ","onBindViewHolder "+resultList.get(position).getName());
        // The code column is hidden on every bind because these rows reuse the country layout.
        holder.country_code.setVisibility(View.GONE);
        holder.country_name.setText(resultList.get(position).getName());
    }

    @Override
    public int getItemCount() {
        return resultList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView country_code, country_name;

        public MyViewHolder(View itemView) {
            super(itemView);
            country_code = (TextView) itemView.findViewById(R.id.country_code);
            country_name = (TextView) itemView.findViewById(R.id.country_name);
            itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    if (clickListener != null) {
                        // The position is read at tap time, so it follows moved rows, and it is -1
                        // while the row is being removed.
                        clickListener.ItemClicked(view, getAdapterPosition());
                    }
                }
            });
        }
    }

    public void setClickListener(ClickListener clickListener)
    {
        this.clickListener = clickListener;
    }
    public interface ClickListener
    {
        void ItemClicked(View v, int position);

    }
}

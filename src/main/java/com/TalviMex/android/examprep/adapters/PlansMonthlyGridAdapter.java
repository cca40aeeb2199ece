/*
 * Binds plan cells in a grid from a copy of the monthly models. Each cell shows the month count
 * and the model's description joined by a space, and a price run through
 * CommonUtilities.formatPrice behind a currency sign picked from a stored preference. Cell views
 * are inflated only when none is recycled, and a ViewHolder stored as the tag keeps the two text
 * views.
 */
package com.TalviMex.android.examprep.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.TalviMex.android.examprep.R;
import com.TalviMex.android.examprep.model.MonthlyHandler;
import com.TalviMex.android.examprep.util.CommonUtilities;
import com.TalviMex.android.examprep.util.SharedPrefManager;

import java.util.ArrayList;
import java.util.List;

public class PlansMonthlyGridAdapter extends BaseAdapter {
    /**
     * getCount returns this value as it stands, so it must not exceed mModels.size(), since
     * getView reads the model at each position.
     */
    public int ITEM_COUNT = 1;
    Context mContext;
    List<MonthlyHandler> mModels;
    public PlansMonthlyGridAdapter(Context context, List<MonthlyHandler> models) {
        mContext = context;
        mModels = new ArrayList<>(models);

    }



    @Override
    public int getCount() {
        return ITEM_COUNT;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewHolder pvh;

        if (view == null) {
            new View(mContext);
            view = inflater.inflate(R.layout.plans_single_grid, viewGroup, false);
            pvh = new ViewHolder(view);
            view.setTag(pvh);
        } else {
            pvh = (ViewHolder) view.getTag();
        }
        pvh.months.setText(mModels.get(i).getMonths()+" "+mModels.get(i).getDesc());
        // A currency_type of 1 gives the rupee sign and any other value a dollar sign, followed by
        // a space and then the formatted price.
        pvh.price.setText((SharedPrefManager.getIntPrefVal(mContext,"currency_type")==1?"\u20B9 ":"$ ")+ CommonUtilities.formatPrice(mModels.get(i).getPrice()));
        return view;
    }

    // The ViewHolder pattern:

    class ViewHolder {
        TextView months, price;

        public ViewHolder(View v) {
            months = (TextView) v.findViewById(R.id.months);
            price = (TextView) v.findViewById(R.id.price);
        }
    }
}

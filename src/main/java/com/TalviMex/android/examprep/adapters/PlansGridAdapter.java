/*
 * Feeds a grid of plan cells from a copy of the monthly models, each cell showing a month count
 * and a price with a currency sign taken from a stored preference. getView inflates
 * plans_single_grid only for a new cell and keeps its two text views in a ViewHolder set as the
 * view's tag, so recycled cells skip the lookups.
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
import com.TalviMex.android.examprep.util.SharedPrefManager;

import java.util.ArrayList;
import java.util.List;

public class PlansGridAdapter extends BaseAdapter {
    /**
     * getCount returns this value, not the list size, so it must stay at most mModels.size() or
     * getView will index past the end of the list.
     */
    public int ITEM_COUNT = 1;
    Context mContext;
    List<MonthlyHandler> mModels;
    public PlansGridAdapter(Context context, List<MonthlyHandler> models) {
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
        // A months value of 3 shows as "3 Month", with no plural form.
        pvh.months.setText(mModels.get(i).getMonths()+" Month");
        // A currency_type preference of 1 puts the rupee sign before the price; any other value
        // gives a dollar sign.
        pvh.price.setText((SharedPrefManager.getIntPrefVal(mContext,"currency_type")==1?"\u20B9 ":"$ ")+mModels.get(i).getPrice());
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

/*
 * Binds special-pack cells in a grid from a copy of the pack detail models. Each cell shows the
 * month and description joined by a space, and a formatted price behind a currency sign chosen
 * from the currency_type preference. New cell views are inflated from plans_single_grid and carry
 * a ViewHolder tag, so recycled cells reuse their text view lookups.
 */
package com.TalviMex.android.examprep.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.TalviMex.android.examprep.R;
import com.TalviMex.android.examprep.model.SpecialPackDetailHandler;
import com.TalviMex.android.examprep.util.CommonUtilities;
import com.TalviMex.android.examprep.util.SharedPrefManager;

import java.util.ArrayList;
import java.util.List;

public class PlansSpecialGridAdapter extends BaseAdapter {
    /**
     * Starts at two cells, and getCount returns it unchanged, so the list passed in needs at least
     * this many entries, or a caller must lower it before the grid binds.
     */
    public int ITEM_COUNT = 2;
    Context mContext;
    List<SpecialPackDetailHandler> mModels;
    public PlansSpecialGridAdapter(Context context, List<SpecialPackDetailHandler> models) {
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
        pvh.months.setText(mModels.get(i).getMonth()+" "+mModels.get(i).getDesc());
        // Logs the formatted price at error level on every bind.
        CommonUtilities._Log(CommonUtilities.logs.e,"plan special grid","price"+CommonUtilities.formatPrice(mModels.get(i).getPrice()));
        // A currency_type of 1 gives the rupee sign and anything else a dollar sign.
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

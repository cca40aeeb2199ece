/*
 * Supplies a list of strings to an AdapterView such as a spinner. Each string is drawn as a
 * single-line system row with a fixed background colour, white text and a custom typeface. Views
 * are recycled through a ViewHolder kept in the view's tag, and each item's id is its position.
 */
package com.TalviMex.android.examprep.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.TalviMex.android.examprep.R;
import com.TalviMex.android.examprep.util.CommonUtilities;

import java.util.ArrayList;

public class SubCatSpinner extends BaseAdapter {

    Context mContext;
    LayoutInflater inflater;
    ArrayList<String> subCatList;

    public SubCatSpinner(Context applicationContext, ArrayList<String> subCatList) {
        this.mContext = applicationContext;
        this.subCatList = subCatList;
        inflater = (LayoutInflater.from(applicationContext));
    }

    @Override
    public int getCount() {
        return subCatList.size();
    }

    @Override
    public Object getItem(int i) {
        return subCatList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // A new view is inflated and its holder tagged only when no view is offered for reuse;
        // reused views supply their holder from the tag.
        if (view == null) {
            holder = new ViewHolder();
            view = inflater.inflate(android.R.layout.simple_list_item_1, viewGroup, false);
            holder.textView = (TextView) view.findViewById(android.R.id.text1);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Styling is reapplied on every call, so a reused view always ends with the same look
        // whatever it showed before.
        holder.textView.setBackgroundColor(ContextCompat.getColor(mContext,R.color.sub_cat_spinner));
        holder.textView.setTextColor(Color.WHITE);
        holder.textView.setText((String) getItem(i));
        CommonUtilities.setTypeface(mContext, holder.textView, CommonUtilities.VIEW_TYPE.TEXTVIEW,
                CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
        return view;
    }

    class ViewHolder {
        TextView textView;
    }
}

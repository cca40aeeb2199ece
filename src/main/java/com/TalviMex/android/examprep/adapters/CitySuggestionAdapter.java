/*
 * Feeds city names into a list-style widget, one text row per CityHandler, with item ids equal to
 * positions. Views are recycled through a ViewHolder stored in the view tag.
 */
package com.TalviMex.android.examprep.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.TalviMex.android.examprep.R;
import com.TalviMex.android.examprep.model.CityHandler;

import java.util.ArrayList;

public class CitySuggestionAdapter extends BaseAdapter {

    Context mcontext;
    LayoutInflater inflater;
    /**
     * Held by reference, and getCount reads its size on each call, so the caller's changes show
     * after notifyDataSetChanged.
     */
    ArrayList<CityHandler> data;

    public CitySuggestionAdapter(Context context, ArrayList<CityHandler> data1) {
        this.mcontext = context;
        this.data = data1;
        inflater = (LayoutInflater) mcontext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an id moves to another city if the list is reordered.
        return position;
    }

    class ViewHolder {
        TextView text;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        final ViewHolder holder;
        if (view == null) {

            view = inflater.inflate(R.layout.simple_text, parent, false);
            holder = new ViewHolder();
            holder.text = (TextView) view.findViewById(R.id.simple_text);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Padding is cleared on every bind, overriding whatever padding the simple_text layout
        // declares.
        holder.text.setPadding(0, 0, 0, 0);
        String name = data.get(position).getName();

        holder.text.setText(name);

        return view;
    }
}

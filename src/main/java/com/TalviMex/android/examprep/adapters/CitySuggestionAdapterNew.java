/*
 * Serves city suggestions to an auto-complete field from a list of CityHandler objects held
 * outside ArrayAdapter's own storage. getCount, getItem and getView all read that list. The name
 * filter scans it for case-insensitive substring matches and gathers the matching names into a
 * shared suggestions list. The filter's results are not published back, so the rows shown stay the
 * full list.
 */
package com.TalviMex.android.examprep.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.TalviMex.android.examprep.R;
import com.TalviMex.android.examprep.model.CityHandler;

import java.util.ArrayList;

public class CitySuggestionAdapterNew extends ArrayAdapter<CityHandler>
        implements Filterable {

    private static final String TAG = "PlaceArrayAdapter";

    private final ArrayList<String> suggestions = new ArrayList<String>();
    private final ArrayList<CityHandler> mResultList;
    Context context;

    public CitySuggestionAdapterNew(Context context, int textViewResourceId,
                                    ArrayList<CityHandler> data1) {
        // No objects are passed to the superclass, so its internal list stays empty and the
        // overrides below supply the data.
        super(context, textViewResourceId);
        this.mResultList = data1;
        this.context = context;

    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return mResultList != null ? mResultList.size() : 0;
    }

    @Override
    public CityHandler getItem(int position) {
        return mResultList.get(position);
    }

    @Override
    public View getView(int position, View convertview, ViewGroup parent) {
        View v = convertview;

        if (v == null) {
            LayoutInflater vi = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Recycled views are reused as they are, and only the text is rewritten.
            v = vi.inflate(R.layout.city_row, parent, false);
        }
        CityHandler city = mResultList.get(position);
        if (city != null) {
            TextView cityValue = (TextView) v.findViewById(R.id.simple_text);
            if (cityValue != null) {
                cityValue.setText(city.getName());
            }
        }
        return v;
    }

    @Override
    public Filter getFilter() {
        return nameFilter;
    }

    private final Filter nameFilter = new Filter() {
        @Override
        public CharSequence convertResultToString(Object resultValue) {
            // Gives the text placed in the field when a suggestion is picked.
            return ((CityHandler) resultValue).getName();
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults = new FilterResults();
            if (constraint != null) {
                // The shared list is cleared and refilled on each non-null query. For example,
                // "del" matches both "Delhi" and "New Delhi", since both sides are lower-cased
                // before the contains check.
                suggestions.clear();
                for (CityHandler city : mResultList) {
                    if (city
                            .getName()
                            .toLowerCase()
                            .contains(constraint.toString().toLowerCase())) {
                        suggestions.add(city.getName());
                    }
                }
                filterResults.values = suggestions;
                filterResults.count = suggestions.size();
            } else {
                // A null constraint returns whatever the last non-null query left in the list.
                filterResults.values = suggestions;
                filterResults.count = suggestions.size();
            }
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint,
                                      FilterResults results) {
        }
    };

}

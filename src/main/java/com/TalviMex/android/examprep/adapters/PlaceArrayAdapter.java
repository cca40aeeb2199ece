/*
 * Turns typed text into place suggestions for an autocomplete field. When the field filters,
 * performFiltering runs on a worker thread and blocks on the Places request in getPredictions,
 * which returns a list of PlaceAutocomplete entries. publishResults then swaps that list into
 * mResultList on the UI thread and notifies the view. getCount and getItem read mResultList
 * instead of ArrayAdapter's own storage, so the rows shown are only what the last filter pass
 * delivered. setGoogleApiClient must supply a client before a filter pass asks for predictions.
 */
package com.TalviMex.android.examprep.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.TalviMex.android.examprep.util.CommonUtilities;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.AutocompletePredictionBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Place suggestions for what is typed, from the Places autocomplete API (places inside the bounds first). */
public class PlaceArrayAdapter extends ArrayAdapter<PlaceArrayAdapter.PlaceAutocomplete> implements Filterable {
    private GoogleApiClient mGoogleApiClient;
    private final LatLngBounds mBounds;
    private final AutocompleteFilter mPlaceFilter;
    /**
     * Each filter result replaces this list as a whole rather than editing it. It starts empty, so
     * nothing shows before the first query.
     */
    private List<PlaceAutocomplete> mResultList = new ArrayList<>();

    /**
     * bounds and filter stay fixed for the adapter's life and go unchanged into every prediction
     * request; resource is the row layout handed to ArrayAdapter.
     */
    public PlaceArrayAdapter(Context context, int resource, LatLngBounds bounds, AutocompleteFilter filter) {
        super(context, resource);
        mBounds = bounds;
        mPlaceFilter = filter;
    }

    /** The client the look-ups go through; null while it is not connected. */
    public void setGoogleApiClient(GoogleApiClient googleApiClient) {
        mGoogleApiClient = googleApiClient;
    }

    @Override
    public int getCount() {
        return mResultList.size();
    }

    @Override
    public PlaceAutocomplete getItem(int position) {
        return mResultList.get(position);
    }

    private List<PlaceAutocomplete> getPredictions(CharSequence constraint) {
        // This waits up to 60 seconds for the reply. It is reached from performFiltering, which
        // Filter runs on a worker thread, so the wait does not hold up the UI.
        AutocompletePredictionBuffer buffer = Places.GeoDataApi.getAutocompletePredictions(mGoogleApiClient, constraint.toString(), mBounds, mPlaceFilter)
                .await(60, TimeUnit.SECONDS);
        List<PlaceAutocomplete> list = new ArrayList<>();
        // On a failed status the error is only logged and an empty list comes back, which
        // publishResults treats like a query with no matches.
        if (!buffer.getStatus().isSuccess()) {
            CommonUtilities._Log(CommonUtilities.logs.e, "PlaceArrayAdapter", "autocomplete failed: " + buffer.getStatus());
        } else {
            // getFullText(null) gives the text without style spans. Each prediction becomes one
            // row whose toString is that text.
            for (AutocompletePrediction p : buffer) list.add(new PlaceAutocomplete(p.getPlaceId(), p.getFullText(null)));
        }
        // Released on both branches, after its data has been copied into the list.
        buffer.release();
        return list;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // A null constraint leaves count at 0 and values null, so publishResults clears
                // the list.
                if (constraint != null) {
                    List<PlaceAutocomplete> list = getPredictions(constraint);
                    results.values = list;
                    results.count = list.size();
                }
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // A count above zero replaces the rows. A count of zero, or no results at all,
                // empties the list and invalidates the view; for example, text with no matching
                // places leaves the dropdown empty.
                if (results != null && results.count > 0) {
                    mResultList = (List<PlaceAutocomplete>) results.values;
                    notifyDataSetChanged();
                } else {
                    mResultList = new ArrayList<>();
                    notifyDataSetInvalidated();
                }
            }
        };
    }

    /** One suggestion: the place's id and its "name, address". */
    public static class PlaceAutocomplete {
        public CharSequence placeId;
        public CharSequence description;

        PlaceAutocomplete(CharSequence placeId, CharSequence description) {
            this.placeId = placeId;
            this.description = description;
        }

        @Override
        public String toString() {
            // The autocomplete field and ArrayAdapter's default row show this text for the item.
            return description.toString();
        }
    }
}

// Stand-in for the old Places API (GeoDataApi), which no registry serves: only the members this app calls; not the real SDK.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** Answers from the places seeded with Places.seedPlace; the client is not consulted. */
public class GeoDataApi {
    GeoDataApi() {
    }

    /** Success with the places in the order asked for; a failed status if any id is unknown. */
    public PendingResult<PlaceBuffer> getPlaceById(GoogleApiClient client, String... placeIds) {
        List<Place> found = new ArrayList<>();
        List<String> missing = new ArrayList<>();
        for (String id : placeIds) {
            Place p = Places.seeded(id);
            if (p != null) found.add(p);
            else missing.add(id);
        }
        Status status = missing.isEmpty() && !found.isEmpty() ? Status.RESULT_SUCCESS
                : new Status(CommonStatusCodes.ERROR, "No place for id(s) " + missing);
        return new ReadyPendingResult<>(new PlaceBuffer(status, found));
    }

    /**
     * The seeded places whose "name, address" contains every word of the query (case ignored),
     * those inside bounds first. An empty query gives no predictions.
     */
    public PendingResult<AutocompletePredictionBuffer> getAutocompletePredictions(
            GoogleApiClient client, String query, LatLngBounds bounds, AutocompleteFilter filter) {
        String[] words = query == null ? new String[0] : query.trim().toLowerCase(Locale.ROOT).split("\\s+");
        List<AutocompletePrediction> inside = new ArrayList<>();
        List<AutocompletePrediction> outside = new ArrayList<>();
        if (words.length > 0 && !words[0].isEmpty()) {
            for (Place p : Places.allSeeded()) {
                String text = p.getName() + ", " + p.getAddress();
                String lower = text.toLowerCase(Locale.ROOT);
                int[] spans = new int[words.length * 2];
                boolean all = true;
                for (int i = 0; i < words.length && all; i++) {
                    int at = lower.indexOf(words[i]);
                    all = at >= 0;
                    spans[2 * i] = at;
                    spans[2 * i + 1] = at + words[i].length();
                }
                if (!all) continue;
                AutocompletePrediction a = new AutocompletePrediction(p.getId(), text, spans);
                (bounds == null || bounds.contains(p.getLatLng()) ? inside : outside).add(a);
            }
        }
        inside.addAll(outside);
        return new ReadyPendingResult<>(new AutocompletePredictionBuffer(Status.RESULT_SUCCESS, inside));
    }
}

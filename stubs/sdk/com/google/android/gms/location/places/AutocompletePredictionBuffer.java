// Stand-in for the old Places API (GeoDataApi), which no registry serves: only the members this app calls; not the real SDK.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Status;

import java.util.List;

public class AutocompletePredictionBuffer extends ListBuffer<AutocompletePrediction> {
    AutocompletePredictionBuffer(Status status, List<AutocompletePrediction> predictions) {
        super(status, predictions);
    }
}

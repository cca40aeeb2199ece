// Stand-in for the old Places API (GeoDataApi), which no registry serves: only the members this app calls; not the real SDK.
package com.google.android.gms.location.places;

/** The stand-in's places carry no types, so a filter narrows nothing; it exists for the call sites. */
public class AutocompleteFilter {
    private AutocompleteFilter() {
    }

    public static class Builder {
        public AutocompleteFilter build() {
            return new AutocompleteFilter();
        }
    }
}

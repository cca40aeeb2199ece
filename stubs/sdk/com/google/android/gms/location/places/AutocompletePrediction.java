// Stand-in for the old Places API (GeoDataApi), which no registry serves: only the members this app calls; not the real SDK.
package com.google.android.gms.location.places;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.CharacterStyle;

public class AutocompletePrediction {
    private final String placeId;
    private final String fullText;
    private final int[] matches; // start, end pairs of the query words in fullText

    AutocompletePrediction(String placeId, String fullText, int[] matches) {
        this.placeId = placeId;
        this.fullText = fullText;
        this.matches = matches;
    }

    public String getPlaceId() {
        return placeId;
    }

    /** "name, address"; with a style, the parts that matched the query carry it. */
    public CharSequence getFullText(CharacterStyle matchStyle) {
        if (matchStyle == null) return fullText;
        SpannableString s = new SpannableString(fullText);
        for (int i = 0; i + 1 < matches.length; i += 2) {
            s.setSpan(CharacterStyle.wrap(matchStyle), matches[i], matches[i + 1], Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return s;
    }

    @Override
    public String toString() {
        return fullText;
    }
}

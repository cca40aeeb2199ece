/*
 * Holds a location as latitude and longitude strings; nothing is parsed or range-checked, so any
 * text, including null, is stored as given.
 */
package com.TalviMex.android.examprep.model;

public class SavedAddress {
    String Latitude,Longitude;

    public String getLatitude() {
        return Latitude;
    }

    public void setLatitude(String latitude) {
        Latitude = latitude;
    }

    public String getLongitude() {
        return Longitude;
    }

    public void setLongitude(String longitude) {
        Longitude = longitude;
    }
}

/*
 * A plain holder for one centre in a listing: display and sharing text as strings, and coordinates
 * as doubles. Every field has a getter and a setter except city and client_id, which are
 * write-only here.
 */
package com.TalviMex.android.examprep.model;

public class CentreListingHandler {

    private String address;
    private String centerID;
    private String centreImage;
    /**
     * Distance is kept as text, so any unit or formatting comes with the value as set.
     */
    private String distance;
    /**
     * lat and longitude are 0.0 when never set, which is a real position, not a missing one.
     */
    private double lat;
    private double longitude;
    private String name;
    private String poweredBy;
    /**
     * Rating is a string as well; callers must parse it to get a number.
     */
    private String rating;
    private String shareLink;
    private String shareText;
    private String city;
    private String client_id;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCenterID() {
        return centerID;
    }

    public void setCenterID(String centerID) {
        this.centerID = centerID;
    }

    public String getCentreImage() {
        return centreImage;
    }

    public void setCentreImage(String centreImage) {
        this.centreImage = centreImage;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPoweredBy() {
        return poweredBy;
    }

    public void setPoweredBy(String poweredBy) {
        this.poweredBy = poweredBy;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public String getShareLink() {
        return shareLink;
    }

    public void setShareLink(String shareLink) {
        this.shareLink = shareLink;
    }

    public String getShareText() {
        return shareText;
    }

    public void setShareText(String shareText) {
        this.shareText = shareText;
    }

    /**
     * city and client_id can be stored, but nothing in this class returns them.
     */
    public void setCity(String city) {
        this.city = city;
    }

    public void setClient_id(String client_id) {
        this.client_id = client_id;
    }
}

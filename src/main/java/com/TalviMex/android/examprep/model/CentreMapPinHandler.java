/*
 * A holder for one centre's map marker: position as two doubles, a pin value, and the name and
 * address to show; centerID and client_id are write-only here.
 */
package com.TalviMex.android.examprep.model;

public class CentreMapPinHandler {

    /**
     * lat and lng stay 0.0 until they are set.
     */
    private double lat;
    private String mapPin;
    private String address;
    private double lng;
    private String name;
    private String centerID;
    private String client_id;

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public String getMapPin() {
        return mapPin;
    }

    public void setMapPin(String mapPin) {
        this.mapPin = mapPin;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCenterID(String centerID) {
        this.centerID = centerID;
    }

    public void setClient_id(String client_id) {
        this.client_id = client_id;
    }
}

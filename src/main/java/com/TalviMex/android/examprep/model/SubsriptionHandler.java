/*
 * Carries one subscription pack entry: name, price, details, order, activation and validity dates,
 * a category name and id, a category detail array and a visibility flag. Each accessor reads or
 * writes one field with no checks. Several accessor names differ from the fields they touch; for
 * example, getPackValidationDate reads validDate.
 */
package com.TalviMex.android.examprep.model;

import org.json.JSONArray;

public class SubsriptionHandler {
    String name, price, details, orderDate, activationDate, validDate, cat_name, cat_id;
    /**
     * A boxed Boolean that starts at false, so getVisibility returns false until set, and returns
     * null if setVisibility is given null.
     */
    Boolean visibility = false;
    JSONArray cat_details;

    public Boolean getVisibility() {
        return visibility;
    }

    public void setVisibility(Boolean visibility) {
        this.visibility = visibility;
    }

    public JSONArray getCatDetails() {
        return cat_details;
    }

    /**
     * Keeps the caller's array reference, so later changes to that array show through
     * getCatDetails.
     */
    public void setCatDetails(JSONArray cat_details) {
        this.cat_details = cat_details;
    }

    public String getPackName() {
        return name;
    }

    public void setPackName(String name) {
        this.name = name;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getPackDetails() {
        return details;
    }

    public void setPackDetails(String details) {
        this.details = details;
    }

    public String getPackOrderDate() {
        return orderDate;
    }

    public void setPackOrderDate(String orderDate) {
        this.orderDate = orderDate;
    }

    public String getPackActivationDate() {
        return activationDate;
    }

    public void setPackActivationDate(String activationDate) {
        this.activationDate = activationDate;
    }

    public String getPackValidationDate() {
        return validDate;
    }

    public void setPackValidationDate(String validDate) {
        this.validDate = validDate;
    }

    public String getCatName() {
        return cat_name;
    }

    public void setCatName(String cat_name) {
        this.cat_name = cat_name;
    }

    public String getCatId() {
        return cat_id;
    }

    public void setCatId(String cat_id) {
        this.cat_id = cat_id;
    }


}

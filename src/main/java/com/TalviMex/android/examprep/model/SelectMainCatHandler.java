/*
 * Stores a category's name, id and status through setters only; no getter in this class reads any
 * of them back.
 */
package com.TalviMex.android.examprep.model;

public class SelectMainCatHandler {

    private String cat_name;
    private String id;
    private String status;

    public void setCat_name(String cat_name) {
        this.cat_name = cat_name;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}

/*
 * Holds one category id, set and read as a string.
 */
package com.TalviMex.android.examprep.model;

public class CategoriesHandler {

    private String cat_id;

    public void setCat_id(String cat_id) {
        this.cat_id = cat_id;
    }

    public String getCat_id() {
        return cat_id;
    }
}

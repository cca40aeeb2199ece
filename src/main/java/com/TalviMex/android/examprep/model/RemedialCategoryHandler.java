/*
 * Holds a category's name and id as strings with plain getters and setters. Because the id is
 * text, comparing ids needs equals rather than ==.
 */
package com.TalviMex.android.examprep.model;

public class RemedialCategoryHandler {

    private String category_name;
    private String category_id;

    public String getCategory_name() {
        return category_name;
    }

    public void setCategory_name(String category_name) {
        this.category_name = category_name;
    }

    public String getCategory_id() {
        return category_id;
    }

    public void setCategory_id(String category_id) {
        this.category_id = category_id;
    }
}

/*
 * Holds one sub-category row as four strings set one by one; only sub_id and sub_cat_name have
 * getters here, and each field stays null until its setter runs.
 */
package com.TalviMex.android.examprep.new_category_design_1.bean;

public class New_SubCatHandler {

    private String sub_id;
    private String refer_id;
    private String sub_cat_id;
    private String sub_cat_name;

    public String getSub_id() {
        return sub_id;
    }

    public void setSub_id(String sub_id) {
        this.sub_id = sub_id;
    }

    public void setRefer_id(String refer_id) {
        this.refer_id = refer_id;
    }

    public void setSub_cat_id(String sub_cat_id) {
        this.sub_cat_id = sub_cat_id;
    }

    public String getSub_cat_name() {
        return sub_cat_name;
    }

    public void setSub_cat_name(String sub_cat_name) {
        this.sub_cat_name = sub_cat_name;
    }
}

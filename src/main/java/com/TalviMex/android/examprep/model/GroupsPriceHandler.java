/*
 * Holds one group in a category. The category id and group name can be read back, but the group id
 * can only be set.
 */
package com.TalviMex.android.examprep.model;

public class GroupsPriceHandler {

    private String cat_id;
    private String group_name;
    private String group_id;

    public String getCat_id() {
        return cat_id;
    }

    public void setCat_id(String cat_id) {
        this.cat_id = cat_id;
    }

    public String getGroup_name() {
        return group_name;
    }

    public void setGroup_name(String group_name) {
        this.group_name = group_name;
    }

    public void setGroup_id(String group_id) {
        this.group_id = group_id;
    }
}

/*
 * Holds description, group id, pack category and name as strings with plain getters and setters.
 * All four are null until set, and none is checked or trimmed.
 */
package com.TalviMex.android.examprep.model;

public class SpecialPackNameHandler {

    private String description;
    private String group_id;
    private String pack_cat;
    private String name;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getGroup_id() {
        return group_id;
    }

    public void setGroup_id(String group_id) {
        this.group_id = group_id;
    }

    public String getPack_cat() {
        return pack_cat;
    }

    public void setPack_cat(String pack_cat) {
        this.pack_cat = pack_cat;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}

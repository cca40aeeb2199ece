/*
 * Holds five strings with plain getters and setters. pcat_name and pid are stored separately from
 * cat_name and id, and nothing links or checks them against each other.
 */
package com.TalviMex.android.examprep.model;

public class SelectMainCatSingleHandler {

    /**
     * Status is kept as text and no allowed set of values is enforced.
     */
    private String status;
    private String cat_name;
    private String id;
    private String pcat_name;
    private String pid;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCat_name() {
        return cat_name;
    }

    public void setCat_name(String cat_name) {
        this.cat_name = cat_name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPcat_name() {
        return pcat_name;
    }

    public void setPcat_name(String pcat_name) {
        this.pcat_name = pcat_name;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }
}

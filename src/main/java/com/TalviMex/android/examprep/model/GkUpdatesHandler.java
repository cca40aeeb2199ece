/*
 * Holds one GK update item: id, title, date, a header name string, and a link to its category
 * header object.
 */
package com.TalviMex.android.examprep.model;

public class GkUpdatesHandler {

    private String date;
    /**
     * headername is stored separately from the header object's title, so the two can differ if
     * they are set from different values.
     */
    private String headername;
    private GKUpdateCategoryHeader hearderdataobject;
    private String id;
    private String title;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getHeadername() {
        return headername;
    }

    public void setHeadername(String headername) {
        this.headername = headername;
    }

    public GKUpdateCategoryHeader getHearderdataobject() {
        return hearderdataobject;
    }

    public void setHearderdataobject(GKUpdateCategoryHeader hearderdataobject) {
        this.hearderdataobject = hearderdataobject;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}

/*
 * Holds one course row: title, id, a selected flag and the header object it belongs to.
 */
package com.TalviMex.android.examprep.model;

public class CourseListHandler {

    /**
     * A boxed Boolean, so getSelected returns null until it is set; unboxing that null in a
     * condition throws.
     */
    private Boolean selected;
    private String title;
    /**
     * Stores the header object passed in, not a copy of it.
     */
    private com.TalviMex.android.examprep.model.CourseListHeaderHandler hearderdataobject;
    private String id;

    public Boolean getSelected() {
        return selected;
    }

    public void setSelected(Boolean selected) {
        this.selected = selected;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public com.TalviMex.android.examprep.model.CourseListHeaderHandler getHearderdataobject() {
        return hearderdataobject;
    }

    public void setHearderdataobject(com.TalviMex.android.examprep.model.CourseListHeaderHandler hearderdataobject) {
        this.hearderdataobject = hearderdataobject;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}

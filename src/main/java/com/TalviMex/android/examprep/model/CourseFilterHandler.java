/*
 * Mutable holder for one course filter entry: a heading, a selection value, an id and a name, all
 * strings behind plain getters and setters with no checks.
 */
package com.TalviMex.android.examprep.model;

public class CourseFilterHandler {

    /**
     * All four start null; nothing here ties the id to the name.
     */
    String filterHeading, filterSelection, filterID, filterName;

    public String getFilterHeading() {
        return filterHeading;
    }

    public void setFilterHeading(String filterHeading) {
        this.filterHeading = filterHeading;
    }

    public String getFilterSelection() {
        return filterSelection;
    }

    public void setFilterSelection(String filterSelection) {
        this.filterSelection = filterSelection;
    }

    public String getFilterID() {
        return filterID;
    }

    public void setFilterID(String filterID) {
        this.filterID = filterID;
    }

    public String getFilterName() {
        return filterName;
    }

    public void setFilterName(String filterName) {
        this.filterName = filterName;
    }

}

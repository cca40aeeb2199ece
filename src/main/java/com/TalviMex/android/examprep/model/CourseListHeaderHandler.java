/*
 * Holds a course header's id and title; only the title can be read back.
 */
package com.TalviMex.android.examprep.model;

public class CourseListHeaderHandler {

    private String id;
    private String title;

    public void setId(String id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}

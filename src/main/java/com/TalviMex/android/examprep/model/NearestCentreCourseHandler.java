/*
 * Pairs a course name with an org.json JSONArray of that course's entries. The array is stored and
 * returned as the same reference, so changes made to it through the getter show up in the holder.
 */
package com.TalviMex.android.examprep.model;

import org.json.JSONArray;

public class NearestCentreCourseHandler {


    String courseName;
    JSONArray courseArray;

    public JSONArray getCourseArray() {
        return courseArray;
    }


    public void setCourseArray(JSONArray courseArray) {
        this.courseArray = courseArray;
    }


    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

}

/*
 * Holds one test-rating entry: id, a checked flag, feedback text, is_mock and rating. is_mock and
 * rating have setters only, so they cannot be read back here.
 */
package com.TalviMex.android.examprep.model;

public class RateTestHandler {

    private int id;
    private boolean checked;
    private String feedback_txt;
    private int is_mock;
    /**
     * Any int is stored; there is no range check.
     */
    private int rating;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String getFeedback_txt() {
        return feedback_txt;
    }

    public void setFeedback_txt(String feedback_txt) {
        this.feedback_txt = feedback_txt;
    }

    public void setIs_mock(int is_mock) {
        this.is_mock = is_mock;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }
}

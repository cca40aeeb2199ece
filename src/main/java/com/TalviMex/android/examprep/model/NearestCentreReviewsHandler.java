/*
 * Five text fields for one review, each with a plain getter and setter. Rating and posted date
 * stay strings with no parsing or range check, so a caller drawing stars or sorting by date must
 * convert them and handle null.
 */
package com.TalviMex.android.examprep.model;

public class NearestCentreReviewsHandler {

    private String comment;
    private String name;
    private String posted_on;
    /**
     * Stored and returned as given, e.g. "4.5" stays that text.
     */
    private String rating;
    private String user_image;

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPosted_on() {
        return posted_on;
    }

    public void setPosted_on(String posted_on) {
        this.posted_on = posted_on;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public String getUser_image() {
        return user_image;
    }

    public void setUser_image(String user_image) {
        this.user_image = user_image;
    }
}

/*
 * A plain mutable holder with a getter and setter for each field and no checks. Each string is
 * null and attempted is 0.0 until its setter runs.
 */
package com.TalviMex.android.examprep.model;

/** One player's row of a challenge's live scores. */
public class LiveScoreData {

    String id;
    String name;
    String image;
    /**
     * The score stays text with no parsing, while attempted is a double, so a caller comparing the
     * two must convert the score itself.
     */
    String score;
    double attempted;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public double getAttempted() {
        return attempted;
    }

    public void setAttempted(double attempted) {
        this.attempted = attempted;
    }
}

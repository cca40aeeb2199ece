/*
 * Mutable row of a score listing: a user's name, id and image plus rank, attempt, accuracy,
 * correct and score, all stored as unparsed strings.
 */
package com.TalviMex.android.examprep.model;

public class CZ_Score_data {

    String username, rank, attempt, accuracy, correct, score, image, userid;

    /**
     * setUserName and setUsername both write username, so whichever runs last wins; getUserName
     * and getUsername return the same value.
     */
    public void setUserName(String uname) {
        username = uname;
    }

    /**
     * Same as setImage: both write image, which only getImage reads.
     */
    public void setUserImage(String uimage) {
        image = uimage;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    /**
     * Rank and the other figures are kept as text, so comparing them as strings puts "10" before
     * "9".
     */
    public void setRank(String rnk) {
        rank = rnk;
    }

    public void setAttempt(String att) {
        attempt = att;
    }

    public void setAccuracy(String acu) {
        accuracy = acu;
    }

    public void setCorrect(String correct) {
        this.correct = correct;
    }

    public void setScore(String scr) {
        score = scr;
    }

    public String getUserName() {
        return username;
    }

    public String getRank() {
        return rank;
    }

    public String getAttempt() {
        return attempt;
    }

    public String getAccuracy() {
        return accuracy;
    }

    public String getCorrect() {
        return correct;
    }

    public String getScore() {
        return score;
    }

    public String getImage() {
        return image;
    }

}

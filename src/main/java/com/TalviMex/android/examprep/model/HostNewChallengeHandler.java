/*
 * A flat holder for one challenge row: string ids, names and a date, plus int playAgain and rank.
 * Duplicate accessors let either naming style reach one field.
 */
package com.TalviMex.android.examprep.model;

/** A past challenge (challenge_history row); challengeId/challenge_id and ttakenid name the same values. */
public class HostNewChallengeHandler {

    private String testId, category_id, challengeId, testName, ttakenid, date, opponent, cat_name;
    /**
     * playAgain and rank are 0 until set, so a never-set rank reads the same as a rank of 0.
     */
    private int playAgain, rank;

    public String getTestId() { return testId; }

    public void setTestId(String testId) { this.testId = testId; }

    public String getCategory_id() { return category_id; }

    public void setCategory_id(String category_id) { this.category_id = category_id; }

    public String getChallengeId() { return challengeId; }

    public void setChallengeId(String challengeId) { this.challengeId = challengeId; }

    public String getChallenge_id() { return challengeId; }

    /**
     * Writing through setChallenge_id overwrites what setChallengeId stored, and the other way
     * round.
     */
    public void setChallenge_id(String challenge_id) { this.challengeId = challenge_id; }

    public String getTestName() { return testName; }

    public void setTestName(String testName) { this.testName = testName; }

    public String getttakenid() { return ttakenid; }

    /**
     * This is the only setter for ttakenid; there is no setTtakenid.
     */
    public void setttakenid(String ttakenid) { this.ttakenid = ttakenid; }

    public String getTtakenid() { return ttakenid; }

    public String getDate() { return date; }

    public void setDate(String date) { this.date = date; }

    public String getOpponent() { return opponent; }

    public void setOpponent(String opponent) { this.opponent = opponent; }

    public int getPlayAgain() { return playAgain; }

    public void setPlayAgain(int playAgain) { this.playAgain = playAgain; }

    public int getRank() { return rank; }

    public void setRank(int rank) { this.rank = rank; }

    public String getCat_name() { return cat_name; }

    public void setCat_name(String cat_name) { this.cat_name = cat_name; }
}

/*
 * Mutable record of one challenge entry. It holds the challenge id, the leading user's id, name,
 * image and score, the test id and name, accepters, a category and an opponent count, each behind
 * a plain getter and setter.
 */
package com.TalviMex.android.examprep.model;

public class BeatTopperHandler {

    /**
     * All text fields start null; setScore and setTopperId take parameters named after a
     * challenger but write score and topperId.
     */
    String challenegId, score, topperName, topperId, testName, testId,
            accepters, whichCat, topperImage;
    /**
     * The only numeric field; it stays 0 until setTopperOpponents runs.
     */
    int topperOpponents;

    /**
     * The name is spelled challeneg as in the field; callers must use it as written.
     */
    public String getChallenegId() {
        return challenegId;
    }

    public void setChallenegId(String challeneg_id) {
        challenegId = challeneg_id;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String challengerMarks) {
        score = challengerMarks;
    }

    public void setTopperId(String challengerId) {
        topperId = challengerId;
    }

    public void setAccepters(String Accepters) {
        accepters = Accepters;
    }

    public void setWhichCat(String WhichCat) {
        whichCat = WhichCat;
    }

    public void setTopperName(String name) {
        topperName = name;
    }

    public void setTopperOpponents(int opponents) {
        topperOpponents = opponents;
    }

    public void setTestId(String testid) {
        testId = testid;
    }

    public void setTestName(String testname) {
        testName = testname;
    }

    public void setTopperImage(String topperimg) {
        topperImage = topperimg;
    }

    public String getTopperId() {
        return topperId;
    }

    public String getTopperName() {
        return topperName;
    }

    public String getTestId() {
        return testId;
    }

    public String getTestName() {
        return testName;
    }

    public int getTopperOpponents() {
        return topperOpponents;
    }

    public String getWhichCat() {
        return whichCat;
    }

    public String getTopperImage() {
        return topperImage;
    }

    public String getAccepters() {
        return accepters;
    }

}

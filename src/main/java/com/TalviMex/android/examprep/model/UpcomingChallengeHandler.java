/*
 * Stores a challenge's ids, names, question count, time and tags through one-line accessors.
 * hostId and tags have setters only, so they cannot be read back here. questions is an int that is
 * 0 until set, while time stays text.
 */
package com.TalviMex.android.examprep.model;

import org.json.JSONArray;

/** A challenge the user is invited to (upcoming-chalnge.php row). */
public class UpcomingChallengeHandler {

    private String testId, catId, chlng_id, catName, hostId, hostName, testName, time;
    /**
     * A plain int count, 0 before setQuestions runs.
     */
    private int questions;
    /**
     * The setter keeps the given JSONArray reference without copying it, so later changes to that
     * array show through this field.
     */
    private JSONArray tags;

    public String getTestId() { return testId; }

    public void setTestId(String testId) { this.testId = testId; }

    public String getCatId() { return catId; }

    public void setCatId(String catId) { this.catId = catId; }

    public String getChlng_id() { return chlng_id; }

    public void setChlng_id(String chlng_id) { this.chlng_id = chlng_id; }

    public String getCatName() { return catName; }

    public void setCatName(String catName) { this.catName = catName; }

    public void setHostId(String hostId) { this.hostId = hostId; }

    public String getHostName() { return hostName; }

    public void setHostName(String hostName) { this.hostName = hostName; }

    public int getQuestions() { return questions; }

    public void setQuestions(int questions) { this.questions = questions; }

    public void setTags(JSONArray tags) { this.tags = tags; }

    public String getTestName() { return testName; }

    public void setTestName(String testName) { this.testName = testName; }

    public String getTime() { return time; }

    public void setTime(String time) { this.time = time; }
}

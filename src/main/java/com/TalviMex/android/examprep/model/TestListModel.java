/*
 * Holds one row of a test list: ids, names, dates, mode and link texts, question ids, an analysis
 * link, button and progress flags, and int counters and codes. Each method reads or writes one
 * field directly, with no checks or derived values. The class is Serializable with no custom
 * hooks, and every field is a String, boolean or int, so default serialization writes all of them.
 * Most String fields start null; only challenge_id and test_type start as empty strings.
 */
package com.TalviMex.android.examprep.model;

import java.io.Serializable;

public class TestListModel implements Serializable {

    /**
     * q_ids is stored and returned exactly as given in one String; this class does no splitting or
     * parsing of it.
     */
    String testId, testName, test_taken_id, testDate, OnlineOfflineMode, link, challenge_id = "", actionBtnText, analysis_link, test_type = "", q_ids;
    /**
     * action_btn_visibility has no initializer but, as a field, still starts false like the three
     * flags after it.
     */
    boolean action_btn_visibility, processBarViisibility = false, dataDownloaded = false, downloadVisibility = false;
    /**
     * All these counters and codes start at 0, and the class keeps no relation between them; for
     * example, progress is not bounded by totalQuestions here.
     */
    int totalQuestions, totalTime, unlocked, attempted, isMock, language, sectionCount, playAsChallenge, progress, is_header, handle;

    /**
     * Returns "" rather than null until set, because of the field initializer.
     */
    public String getTest_type() {
        return test_type;
    }

    public void setTest_type(String test_type) {
        this.test_type = test_type;
    }

    public String getQ_ids() {
        return q_ids;
    }

    public void setQ_ids(String q_ids) {
        this.q_ids = q_ids;
    }

    public int getIs_header() {
        return is_header;
    }

    public void setIs_header(int is_header) {
        this.is_header = is_header;
    }

    public String getAnalysis_link() {
        return analysis_link;
    }

    public void setAnalysis_link(String analysis_link) {
        this.analysis_link = analysis_link;
    }

    public String getActionBtnText() {
        return actionBtnText;
    }

    public void setActionBtnText(String actionBtnText) {
        this.actionBtnText = actionBtnText;
    }

    public String getOnlineOfflineMode() {
        return OnlineOfflineMode;
    }

    public void setOnlineOfflineMode(String onlineOfflineMode) {
        OnlineOfflineMode = onlineOfflineMode;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public boolean isAction_btn_visibility() {
        return action_btn_visibility;
    }

    public void setAction_btn_visibility(boolean action_btn_visibility) {
        this.action_btn_visibility = action_btn_visibility;
    }

    /**
     * The matching setProgress sits at the end of the class, apart from this getter.
     */
    public int getProgress() {
        return progress;
    }

    public boolean getProcessBarViisibility() {
        return processBarViisibility;
    }

    public void setProcessBarViisibility(boolean processBarViisibility) {
        this.processBarViisibility = processBarViisibility;
    }

    public boolean getDownloadVisibility() {
        return downloadVisibility;
    }

    public void setDownloadVisibility(boolean downloadVisibility) {
        this.downloadVisibility = downloadVisibility;
    }

    public boolean isDataDownloaded() {
        return dataDownloaded;
    }

    public void setDataDownloaded(boolean dataDownloaded) {
        this.dataDownloaded = dataDownloaded;
    }

    public int getSectionCount() {
        return sectionCount;
    }

    public void setSectionCount(int sectionCount) {
        this.sectionCount = sectionCount;
    }

    /**
     * Starts as "", so callers can compare or concatenate it without a null check unless
     * setChallenge_id(null) has been called.
     */
    public String getChallenge_id() {
        return challenge_id;
    }

    public void setChallenge_id(String challenge_id) {
        this.challenge_id = challenge_id;
    }

    public int getPlayAsChallenge() {
        return playAsChallenge;
    }

    public void setPlayAsChallenge(int playAsChallenge) {
        this.playAsChallenge = playAsChallenge;
    }

    public String getTestDate() {
        return testDate;
    }

    public void setTestDate(String testDate) {
        this.testDate = testDate;
    }

    public void setTestId(String tId) {
        testId = tId;
    }

    public int getIsMock() {
        return isMock;
    }

    public void setIsMock(int isMock) {
        this.isMock = isMock;
    }

    public int getLanguage() {
        return language;
    }

    public void setLanguage(int language) {
        this.language = language;
    }

    public void setTestName(String tName) {
        testName = tName;
    }

    public void setTotalQuestions(int TotalQ) {
        totalQuestions = TotalQ;
    }

    public void setTotalTime(int Total_time) {
        totalTime = Total_time;
    }

    public void setUnlocked(int unlocked) {
        this.unlocked = unlocked;
    }

    public void setAttempted(int Attempt) {
        attempted = Attempt;
    }

    public int getAttempted() {
        return attempted;
    }

    /**
     * Returns null until setTestId runs, unlike TestListModel1, where the id starts as "".
     */
    public String getTestId() {
        return testId;
    }

    public String getTestName() {
        return testName;
    }

    public int getTotalQuestions() {
        return totalQuestions;
    }

    public int getTotalTime() {
        return totalTime;
    }

    public int getUnlocked() {
        return unlocked;
    }

    /**
     * Null until set, since test_taken_id has no initializer.
     */
    public String getTest_taken_id() {
        return test_taken_id;
    }

    public void setTest_taken_id(String test_taken_id) {
        this.test_taken_id = test_taken_id;
    }

    public int getHandle() {
        return handle;
    }

    public void setHandle(int handle) {
        this.handle = handle;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

}

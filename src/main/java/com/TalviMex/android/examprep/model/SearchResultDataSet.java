/*
 * Per-item state for one test in a search result list. It holds descriptive strings (name, rating,
 * times, counts, comments, ids, date and link), int flags and counts, and UI state for an action
 * button, a progress value, a download flag and two visibility flags. The constructor fixes a few
 * starting values, and every other member is a direct setter or getter. Some accessor pairs share
 * a single field, so a write through one name shows up through another.
 */
package com.TalviMex.android.examprep.model;

public class SearchResultDataSet {
    /**
     * Counts and times such as totalTime, totalQuestions and totalAttempts are held as Strings,
     * and this class never parses them into numbers.
     */
    String name,rating,testId,totalTime, totalQuestions,totalAttempts,lock_type, totalComments,challengeId,ttaken,testDate;
    /**
     * These ints default to 0 until set, including is_header, isMock and playAsChallenge.
     */
    int isAttempt,ratingColor, isMock, Language,handle,sectionCount,playAsChallenge,is_header;
    boolean action_btn_visibility,dataDownloaded;
    int progress;
    String actionBtnText;
    boolean processBarViisibility,downloadVisibility;
    String analysis_link;

    /**
     * Sets challengeId to "" so getChallengeId returns an empty string rather than null before any
     * set. The three booleans are set to false, which matches their default, and the other strings
     * stay null.
     */
    public SearchResultDataSet(){
        challengeId="";
        dataDownloaded=false;
         processBarViisibility = false;
        downloadVisibility = false;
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

    public String getTestDate() {
        return testDate;
    }

    public void setTestDate(String testDate) {
        this.testDate = testDate;
    }

    public int getSectionCount() {
        return sectionCount;
    }

    public void setSectionCount(int sectionCount) {
        this.sectionCount = sectionCount;
    }

    public String getChallengeId() {
        return challengeId;
    }

    public void setChallengeId(String challengeId) {
        this.challengeId = challengeId;
    }

    public int getPlayAsChallenge() {
        return playAsChallenge;
    }

    public void setPlayAsChallenge(int playAsChallenge) {
        this.playAsChallenge = playAsChallenge;
    }

    public int getLanguage() {
        return Language;
    }

    public void setLanguage(int language) {
        Language = language;
    }

    public int getIsMock() {
        return isMock;
    }

    public void setIsMock(int isMock) {
        this.isMock = isMock;
    }

    public String getLock_type() {
        return lock_type;
    }

    public int getIsAttempt() {
        return isAttempt;
    }

    /**
     * getTotalComments and getComments below both return totalComments.
     */
    public String getTotalComments() {
        return totalComments;
    }

    public void setTtaken(String ttaken){  this.ttaken=ttaken; }
    /**
     * setTotalQuestions and setTotalQues both write totalQuestions, so the last call wins; for
     * example, setTotalQues("20") after setTotalQuestions("25") makes getTotalQuestions() return
     * "20".
     */
    public void setTotalQuestions(String totalQuestions) {  this.totalQuestions=totalQuestions; }
    public void setLock_type(String lock_type) { this.lock_type=lock_type; }
    public void setIsAttempt(int isAttempt) { this.isAttempt=isAttempt; }
    public String getTtaken(){ return ttaken; }
    /**
     * Stores into the field name, which getTestName reads back.
     */
    public void setTestName(String name) { this.name=name; }
    public void setRatingColor(int ratingColor) { this.ratingColor=ratingColor; }
    public void setTotalAttempts(String totalAttempts) { this.totalAttempts=totalAttempts; }
    public void setTotalQues(String totalQuestions) { this.totalQuestions=totalQuestions; }
    public void setTotalTime(String totalTime) { this. totalTime=totalTime; }
    public void setTotalComments(String totalComments) { this.totalComments=totalComments; }
    public void setTestId(String testId) { this.testId=testId; }
    public void setRating(String rating) { this.rating=rating; }
    public String getTestName() { return name; }
    public String getTotalQuestions() { return totalQuestions; }
    public String getTotalTime() { return totalTime; }
    public String getRating() { return rating; }
    public String getComments() { return totalComments; }
    public String getTestId() { return testId; }
    public String getTotalAttempts() { return totalAttempts; }
    public int getRatingColor() { return ratingColor; }
    public int getHandle() { return handle; }
    public void   setHandle(int handle)  { this.handle=handle; }
    public boolean isAction_btn_visibility() {
        return action_btn_visibility;
    }

    public void setAction_btn_visibility(boolean action_btn_visibility) {
        this.action_btn_visibility = action_btn_visibility;
    }

    /**
     * progress is an int with no range check, and it starts at 0.
     */
    public int getProgress() {
        return progress;
    }
    public void setProgress(int progress) {
        this.progress = progress;
    }

    /**
     * dataDownloaded starts false because the constructor sets it.
     */
    public boolean isDataDownloaded() {
        return dataDownloaded;
    }

    public void setDataDownloaded(boolean dataDownloaded) {
        this.dataDownloaded = dataDownloaded;
    }

    /**
     * actionBtnText starts null, unlike challengeId.
     */
    public String getActionBtnText() {
        return actionBtnText;
    }

    public void setActionBtnText(String actionBtnText) {
        this.actionBtnText = actionBtnText;
    }


    /**
     * processBarViisibility starts false because the constructor sets it.
     */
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
        this. downloadVisibility = downloadVisibility;
    }
}

/*
 * Holds one entry of a list of generated tests: ids, names, dates, a question count, tag data,
 * button and progress flags, and int codes such as item type, header and mock. Each method reads
 * or writes one field directly with no validation. Several fields have two accessor pairs under
 * different names that share the same storage, so a value set through one name is read back
 * through the other. The class is not Serializable, and every String field, including the question
 * count, starts null except challengeId.
 */
package com.TalviMex.android.examprep.model;

import org.json.JSONArray;

public class TestGenHandler {

    /**
     * QueCount holds the question count as text, not as a number, so a caller that needs
     * arithmetic has to parse it.
     */
    String testId, testName, testDate, actionBtnText, genDate, testTime, QueCount, tagId, tagName, ttakenid, analysis_link;
    JSONArray tags;
    /**
     * These ints start at 0 until set; item_type and attempted are each reachable through two
     * accessor pairs further down, as is tags above.
     */
    int attempted, progress, lang, isMock, sectionCount, unlocked, item_type, gen_similar, is_header;
    /**
     * Of these flags only action_btn_visibility has no initializer, and as a field it still
     * defaults to false, so every flag starts false.
     */
    boolean action_btn_visibility, ismenuvisible = false, dataDownloaded = false, processBarViisibility = false, downloadVisibility = false;
    /**
     * Starts as an empty string, so getChallengeId returns "" rather than null before any set.
     */
    String challengeId = "";
    int handle;
    int playAsChallenge;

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

    public int getAttempted() {
        return attempted;
    }

    public void setAttempted(int attempted) {
        this.attempted = attempted;
    }

    public int getItem_type() {
        return item_type;
    }

    public void setItem_type(int item_type) {
        this.item_type = item_type;
    }

    /**
     * Reads the same field as isIsmenuvisible; setIsmenuvisible is the only setter for it.
     */
    public boolean ismenuvisible() {
        return ismenuvisible;
    }

    public JSONArray getTags() {
        return tags;
    }

    public void setTags(JSONArray tags) {
        this.tags = tags;
    }

    /**
     * Reads the same field as getProcessBarViisibility below; both return the value that
     * setProcessBarViisibility writes.
     */
    public boolean isProcessBarViisibility() {
        return processBarViisibility;
    }

    /**
     * Reads the same field as getDownloadVisibility, which is written by setDownloadVisibility.
     */
    public boolean isDownloadVisibility() {
        return downloadVisibility;
    }

    public int getGen_similar() {
        return gen_similar;
    }

    public void setGen_similar(int gen_similar) {
        this.gen_similar = gen_similar;
    }

    public int getUnlocked() {
        return unlocked;
    }

    public void setUnlocked(int unlocked) {
        this.unlocked = unlocked;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public String getActionBtnText() {
        return actionBtnText;
    }

    public void setActionBtnText(String actionBtnText) {
        this.actionBtnText = actionBtnText;
    }

    public String getTestDate() {
        return testDate;
    }

    public void setTestDate(String testDate) {
        this.testDate = testDate;
    }

    public boolean isAction_btn_visibility() {
        return action_btn_visibility;
    }

    public void setAction_btn_visibility(boolean action_btn_visibility) {
        this.action_btn_visibility = action_btn_visibility;
    }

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

    public int getHandle() {
        return handle;
    }

    public void setHandle(int handle) {
        this.handle = handle;
    }

    public int getIsMock() {
        return isMock;
    }

    public void setIsMock(int isMock) {
        this.isMock = isMock;
    }

    public int getLang() {
        return lang;
    }

    public void setLang(int lang) {
        this.lang = lang;
    }

    /**
     * Alias of getItem_type and setItem_type: both pairs read and write item_type.
     */
    public int getItemType() {
        return item_type;
    }

    public void setItemType(int type) {
        item_type = type;
    }

    /**
     * Alias of getAttempted and setAttempted, acting on the same attempted field.
     */
    public int getAttemptedStatus() {
        return attempted;
    }

    public void setAttemptedStatus(int attemp) {
        attempted = attemp;
    }

    /**
     * Alias of getTags and setTags; the array is stored by reference, so changes the caller makes
     * to it show here.
     */
    public JSONArray getTagLists() {
        return tags;
    }

    public void setTagLists(JSONArray taglist) {
        tags = taglist;
    }


    public String getTestId() {
        return testId;
    }

    public void setTestId(String Id) {
        testId = Id;
    }

    public String getTestName() {
        return testName;
    }

    public void setTestName(String TName) {
        testName = TName;
    }

    public String getGenDate() {
        return genDate;
    }

    public void setGenDate(String GenDate) {
        genDate = GenDate;
    }

    public String getTestTime() {
        return testTime;
    }

    public void setTestTime(String TestTime) {
        testTime = TestTime;
    }

    public String getQueCount() {
        return QueCount;
    }

    public void setQueCount(String QCount) {
        QueCount = QCount;
    }

    public String getTagId() {
        return tagId;
    }

    public void setTagId(String TagId) {
        tagId = TagId;
    }

    public String getTagName() {
        return tagName;
    }

    public void setTagName(String TagName) {
        tagName = TagName;
    }

    public boolean isIsmenuvisible() {
        return ismenuvisible;
    }

    public void setIsmenuvisible(boolean ismenuvisible) {
        this.ismenuvisible = ismenuvisible;
    }

    public String getTtakenid() {
        return ttakenid;
    }

    public void setTtakenid(String ttakenid) {
        this.ttakenid = ttakenid;
    }

}

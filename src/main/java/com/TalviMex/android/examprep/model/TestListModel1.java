/*
 * Holds one test-list row with the same fields and accessors as SubjectiveTestListModel, apart
 * from that class's credit, phase, lot and download-status data. Every method reads or writes one
 * field directly with no checks. The class relies on default serialization alone, which covers
 * every field because none is transient and all are Strings, ints or booleans.
 */
package com.TalviMex.android.examprep.model;

import java.io.Serializable;

public class TestListModel1 implements Serializable {

	/**
	 * Every String field here starts as an empty string, so its getter returns "" rather than null
	 * unless a setter passes null.
	 */
	String testId = "", testName = "", test_taken_id = "";
	/**
	 * Counters and codes start at 0 and flags at false; no setter checks ranges, so a negative
	 * value is stored as given.
	 */
	int totalQuestions, totalTime,unlocked,attempted,isMock,language;
	int sectionCount,playAsChallenge;
	String testDate = "",OnlineOfflineMode="",link="";
	boolean action_btn_visibility;
	int progress;
	int handle;
	boolean processBarViisibility=false;
	boolean dataDownloaded=false;
	boolean downloadVisibility=false;
	/**
	 * Starts empty, so a row whose action text was never set gives "" to its caller.
	 */
	String actionBtnText="";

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

	
	public int getProgress() {
		return progress;
	}
	/**
	 * Returns the flag written by setProcessBarViisibility, which starts false.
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
	 * Declared among the accessors but initialized like the fields at the top, so it also starts
	 * as "".
	 */
	String challenge_id="";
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
	public int getAttempted()
	{
		return attempted;
	}

	
	
	public String getTestId() {
		return testId;
	}

	public  String getTestName() {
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
	
	/**
	 * Stores progress without clamping; the class sets no range for it.
	 */
	public void setProgress(int progress) {		
		this.progress = progress;
	}
	
	
	
}

/*
 * Holds the state of one row in a list of subjective tests: identifiers, counts, flags for buttons
 * and progress display, credit and phase texts, and an optional JSON object of lot data. Every
 * member except the two serialization hooks is a field with a getter and setter that read or write
 * it directly, with no checks or conversion. Instances can be serialized. Default serialization
 * handles the plain fields, and the private hooks carry the JSON object as text, so the writer and
 * reader must keep the same order.
 */
package com.TalviMex.android.examprep.model;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class SubjectiveTestListModel implements Serializable {

	/**
	 * These three ids and names start as empty strings, so their getters return "" rather than
	 * null until a setter runs; the int counters below start at 0 and the flags at false.
	 */
	String testId = "", testName = "", test_taken_id = "";
	int totalQuestions, totalTime,unlocked,attempted,isMock,language;
	int sectionCount,playAsChallenge;
	String testDate = "",OnlineOfflineMode="",link="";
	boolean action_btn_visibility;
	int progress;
	int handle;
	boolean processBarViisibility=false;
	boolean dataDownloaded=false;
	boolean downloadVisibility=false;
	String actionBtnText="";
	/**
	 * Unlike the string fields above, the two credit texts and the two phase texts have no
	 * initializer and stay null until set.
	 */
	String upload_credits,download_credits;
	String phase_text;
	String phase_type;
	
	public String getDownload_credits() {
		return download_credits;
	}
	public void setDownload_credits(String download_credits) {
		this.download_credits = download_credits;
	}
	public String getUpload_credits() {
		return upload_credits;
	}
	public void setUpload_credits(String upload_credits) {
		this.upload_credits = upload_credits;
	}
	public String getPhase_text() {
		return phase_text;
	}
	public void setPhase_text(String phase_text) {
		this.phase_text = phase_text;
	}
	public String getPhase_type() {
		return phase_type;
	}
	public void setPhase_type(String phase_type) {
		this.phase_type = phase_type;
	}




	/**
	 * Starts null, while lot_id just below starts as an empty string.
	 */
	String download_status;

	public String getDownload_status() {
		return download_status;
	}
	public void setDownload_status(String download_status) {
		this.download_status = download_status;
	}
	String lot_id="";
	public String getLot_id() {
		return lot_id;
	}
	public void setLot_id(String lot_id) {
		this.lot_id = lot_id;
	}

	/**
	 * Marked transient so defaultWriteObject skips it; writeObject and readObject carry it instead
	 * as its JSON text.
	 */
	transient JSONObject testLotArr;

	public JSONObject getTestLotArr() {
		return testLotArr;
	}
	public void setTestLotArr(JSONObject testLotArr) {
		this.testLotArr = testLotArr;
	}
	/**
	 * Runs during serialization: the non-transient fields go out first, then the lot object as one
	 * String, or a null reference when no object is set.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
		out.writeObject(testLotArr == null ? null : testLotArr.toString());
	}
	/**
	 * Must mirror writeObject: the default fields are read first, then the single String written
	 * after them. A stored text such as {"a":1} is parsed into a new JSONObject, and a stored null
	 * gives null. Text that fails to parse becomes an InvalidObjectException, so the whole read
	 * fails rather than leaving a partly built object.
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		String lot = (String) in.readObject();
		try {
			testLotArr = lot == null ? null : new JSONObject(lot);
		} catch (JSONException e) {
			throw new InvalidObjectException(e.getMessage());
		}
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
	
	public void setProgress(int progress) {		
		this.progress = progress;
	}
	
	
	
}

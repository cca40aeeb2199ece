package com.TalviMex.android.examprep.model;

public class SaveCurrentState {
	private String section = "";
	/**
	 * resId stays 0 until setImage is called. section and attempt start empty, not null.
	 */
	private int resId = 0;
	private String attempt = "";
	/**
	 * Writes section, which is read back through getSectionName.
	 */
	public void setSectionNumber(String result) {
		section = result;
	}
	public String getSectionName() {
		return  section;
	}
	public void setAttempt(String result) {
		attempt = result;
	}
	public String getAttempt() {
		return  attempt;
	}
	public void setImage(int resImg) {
		resId = resImg;
	}
	public int getImage() {
		return  resId;
	}
}

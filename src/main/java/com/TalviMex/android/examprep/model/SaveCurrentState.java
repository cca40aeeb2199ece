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
	/**
	 * Palette states of a question (TrackingAdapterDeisgn), 1 or 0: seen but not answered, marked
	 * for review without an answer, marked for review with an answer.
	 */
	private int notAnswered, markAsReview, markAnsReview;
	public void setNot_answered(int value) {
		notAnswered = value;
	}
	public int getNot_answered() {
		return notAnswered;
	}
	public void setMark_as_review(int value) {
		markAsReview = value;
	}
	public int getMark_as_review() {
		return markAsReview;
	}
	public void setMark_ans_review(int value) {
		markAnsReview = value;
	}
	public int getMark_ans_review() {
		return markAnsReview;
	}
}

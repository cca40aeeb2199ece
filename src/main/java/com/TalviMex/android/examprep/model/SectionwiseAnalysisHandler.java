/*
 * Holds one row of section-wise results: section name, attempted, correct, score, time taken,
 * question count and section number. All are Strings, stored and returned unchanged by paired
 * accessors.
 */
package com.TalviMex.android.examprep.model;

public class SectionwiseAnalysisHandler {
	/**
	 * Because every figure is a String, this class does no arithmetic. It never checks sec_correct
	 * against sec_attempt or sec_attempt against sec_ques, and each field is null until set.
	 */
	String sec_name,sec_attempt,sec_correct,sec_score,sec_timetaken,sec_ques,sec_num;

	public String getSec_name() {
		return sec_name;
	}


	public void setSec_name(String sec_name) {
		this.sec_name = sec_name;
	}


	public String getSec_attempt() {
		return sec_attempt;
	}


	public void setSec_attempt(String sec_attempt) {
		this.sec_attempt = sec_attempt;
	}


	public String getSec_correct() {
		return sec_correct;
	}


	public void setSec_correct(String sec_correct) {
		this.sec_correct = sec_correct;
	}


	public String getSec_score() {
		return sec_score;
	}


	public void setSec_score(String sec_score) {
		this.sec_score = sec_score;
	}


	public String getSec_timetaken() {
		return sec_timetaken;
	}


	public void setSec_timetaken(String sec_timetaken) {
		this.sec_timetaken = sec_timetaken;
	}


	public String getSec_ques() {
		return sec_ques;
	}


	public void setSec_ques(String sec_ques) {
		this.sec_ques = sec_ques;
	}


	public String getSec_num() {
		return sec_num;
	}


	public void setSec_num(String sec_num) {
		this.sec_num = sec_num;
	}

}

/*
 * Plain holder for one question's timing record: a time text, topic name, message, saved-time
 * text, question number and an int saved value, each with a direct getter and setter.
 */
package com.TalviMex.android.examprep.model;

public class TimeAnalysisHandler {

	
	String time;
	String topicNAme,messsage,saved_time;
	int queNo;
	/**
	 * Kept as an int separate from the saved_time text; the class does not link the two.
	 */
	int saved;
	
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getTopicNAme() {
		return topicNAme;
	}
	public void setTopicNAme(String topicNAme) {
		this.topicNAme = topicNAme;
	}
	public int getQueNo() {
		return queNo;
	}
	public void setQueNo(int queNo) {
		this.queNo = queNo;
	}
	public int getSaved() {
		return saved;
	}
	public void setSaved(int saved) {
		this.saved = saved;
	}
	public String getMesssage() {
		return messsage;
	}
	public void setMesssage(String messsage) {
		this.messsage = messsage;
	}
	public String getSaved_time() {
		return saved_time;
	}
	public void setSaved_time(String saved_time) {
		this.saved_time = saved_time;
	}
	
	
	
}

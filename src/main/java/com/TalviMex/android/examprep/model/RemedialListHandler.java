/*
 * Flat record for one test entry in a remedial list. Its text fields cover date, test name, weak
 * topics, category, link and lock state. Its int fields cover question count, time, language, mock
 * flag and section count. It also holds a subject id, a header marker and ttakenid. Every accessor
 * stores or returns its field directly, with no parsing or checks.
 */
package com.TalviMex.android.examprep.model;

public class RemedialListHandler {
	/**
	 * test_id starts as "" rather than null, so getTest_id returns an empty string until it is
	 * set; the other strings on this line return null until set.
	 */
	String date,test_name,weak_topics,handle,category_name,test_id="",mobile_site_url,locked;
	/**
	 * These ints default to 0; lang and isMock are plain ints with no range enforced.
	 */
	int total_questions,total_time,lang,isMock,section_count;
    String subject_id;
	/**
	 * is_header is a String here, while SaveHistory and SearchResultDataSet keep is_header as an
	 * int.
	 */
	String is_header;
    /**
     * Like test_id, ttakenid starts as an empty string rather than null.
     */
    String ttakenid="";
    
    public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}
    public String getCategory_name() {
		return category_name;
	}

	public void setCategory_name(String category_name) {
		this.category_name = category_name;
	}

	public int getLang() {
		return lang;
	}

	public void setLang(int lang) {
		this.lang = lang;
	}

	public int getIsMock() {
		return isMock;
	}

	public void setIsMock(int isMock) {
		this.isMock = isMock;
	}

	public int getSection_count() {
		return section_count;
	}

	public void setSection_count(int section_count) {
		this.section_count = section_count;
	}



	public String getTtakenid() {
		return ttakenid;
	}

	public void setTtakenid(String ttakenid) {
		this.ttakenid = ttakenid;
	}

	public String getTest_id() {
		return test_id;
	}

	public void setTest_id(String test_id) {
		this.test_id = test_id;
	}
  
    public String getTest_name() {
		return test_name;
	}

	public void setTest_name(String test_name) {
		this.test_name = test_name;
	}
	public String getSubject_id() {
		return subject_id;
	}

	public void setSubject_id(String subject_id) {
		this.subject_id = subject_id;
	}
	
	public String getWeak_topics() {
		return weak_topics;
	}

	public void setWeak_topics(String weak_topics) {
		this.weak_topics = weak_topics;
	}
	public int getTotal_questions() {
		return total_questions;
	}

	public void setTotal_questions(int total_questions) {
		this.total_questions = total_questions;
	}
	public int getTotal_time() {
		return total_time;
	}

	public void setTotal_time(int total_time) {
		this.total_time = total_time;
	}
	
	public String getHandle() {
		return handle;
	}

	public void setHandle(String handle) {
		this.handle = handle;
	}	
	
	public String getIs_header() {
		return is_header;
	}

	public void setIs_header(String is_header) {
		this.is_header = is_header;
	}
	
	public String getMobile_site_url() {
		return mobile_site_url;
	}

	public void setMobile_site_url(String mobile_site_url) {
		this.mobile_site_url = mobile_site_url;
	}
	/**
	 * locked is a String, not a boolean, so any text is accepted.
	 */
	public String getLocked() {
		return locked;
	}

	public void setLocked(String locked) {
		this.locked = locked;
	}


}

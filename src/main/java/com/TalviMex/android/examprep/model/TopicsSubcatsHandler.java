/*
 * Holds one topic or subcategory entry with a message, topic name, time and test counts, and a
 * JSON array of tests, each reached through a direct getter and setter.
 */
package com.TalviMex.android.examprep.model;

import org.json.JSONArray;

public class TopicsSubcatsHandler {

String id,name;
int num_ques,total_time;
String topicName,test_type,message;
JSONArray test_list;
/**
 * test_count and totTestCount are separate fields with their own accessors; neither is computed
 * from test_list.
 */
int test_attempted,test_count,totTestCount;


public String getMessage() {
	return message;
}
public void setMessage(String message) {
	this.message = message;
}
public String getTopicName() {
	return topicName;
}
public void setTopicName(String topicName) {
	this.topicName = topicName;
}
public int getTestCount() {
	return test_count;
}
public void setTestCount(int test_count) {
	this.test_count = test_count;
}
public int getTestAttempted() {
	return test_attempted;
}
public void setTestAttempted(int test_attempted) {
	this.test_attempted = test_attempted;
}
public int getTotalTime() {
	return total_time;
}
public void setTotalTime(int total_time) {
	this.total_time = total_time;
}
/**
 * Stores the caller's array reference, not a copy.
 */
public void setTestList(JSONArray test_list) {
	this.test_list = test_list;
}

public JSONArray getTestList() {
	return test_list;
}
public int getTotTestCount() {
	return totTestCount;
}
public void setTotTestCount(int totTestCount) {
	this.totTestCount = totTestCount;
}



}

/*
 * Holds a pack's name and its test count, with the count kept as a String rather than a number.
 */
package com.TalviMex.android.examprep.model;

public class PackHandler {
	
	String name,test_count;

	public String getTest_count() {
		return test_count;
	}

	public void setTest_count(String test_count) {
		this.test_count = test_count;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}

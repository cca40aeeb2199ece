/*
 * Plain mutable holder for one exam level: a name and an id kept as strings, plus two int
 * counters. Each value is set and read through its own accessor pair, with no checks and no
 * derived values.
 */
package com.TalviMex.android.examprep.model;

public class ExamLevelHandler {
String exam_lvl_name,exam_lvl_id;
/**
 * Both counters stay at 0 until set, and nothing here links total_attempted to total_tests.
 */
int total_tests,total_attempted;
	public String getExamLvlName() {
	return exam_lvl_name;
	}
	public void setExamLvlName(String exam_lvl_name) {
		this.exam_lvl_name = exam_lvl_name;
	}


	public String getExamLvlId() {
		return exam_lvl_id;
	}
	public void setExamLvlId(String exam_lvl_id) {
		this.exam_lvl_id = exam_lvl_id;
	}


	public int getTotalTests() {
		return total_tests;
	}
	public void setTotalTests(int total_tests) {
		this.total_tests = total_tests;
	}


	public int getTotalAttemptedTests() {
		return total_attempted;
	}
	public void setTotalAttemptedTests(int total_attempted) {
		this.total_attempted = total_attempted;
	}

	

}

/*
 * Holds one subcategory as an int id and a string name, with plain setters and getters.
 */
package com.TalviMex.android.examprep.model;

public class ExamLevelSubcatHandler {
	
/**
 * subcat_id reads 0 until setSubcatId runs, while subcat_name stays null.
 */
int subcat_id;
String subcat_name;


	public String getSubcatName() {
	return subcat_name;
	}
	public void setSubcatlName(String subcat_name) {
		this.subcat_name = subcat_name;
	}


	public int getSubcatId() {
		return subcat_id;
	}
	public void setSubcatId(int subcat_id) {
		this.subcat_id = subcat_id;
	}


	

}

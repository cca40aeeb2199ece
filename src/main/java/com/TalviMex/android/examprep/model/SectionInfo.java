/*
 * Holds one section's settings as strings: the name, question count, mark for a correct answer and
 * negative mark, each stored and returned unchanged.
 */
package com.TalviMex.android.examprep.model;

public class SectionInfo {
	 String name;
	 String quesCount;
	 String correctMark;
	 /**
	  * Marks are Strings, so no arithmetic or sign check happens here, and a negative mark keeps
	  * whatever text was set.
	  */
	 String negativeMark;
	 
	 
	 public void setSectionName(String result) {
			name = result;
		}
		public String getSectionName() {
			return  name;
		}
		public void setQuesCount(String result) {
			quesCount = result;
		}
		public String getQuesCount() {
			return  quesCount;
		}
		public void setCorrectMark(String result) {
			correctMark = result;
		}
		public String getCorrectMark() {
			return  correctMark;
		}
		public void setNegativeMark(String result) {
			negativeMark = result;
		}
		public String getNegativeMark() {
			return  negativeMark;
		}

}

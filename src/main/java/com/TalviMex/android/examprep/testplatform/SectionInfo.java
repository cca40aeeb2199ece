/*
 * A plain holder for one test section's details: its name, question count, marks for correct and
 * wrong answers, and time. Every field is a String that stays null until its setter is called.
 */
package com.TalviMex.android.examprep.testplatform;

public class SectionInfo {
    /**
     * Numbers such as counts and marks are kept as text, so callers must parse them. name is
     * reached through setSectionName and getSectionName.
     */
    String name,quesCount,correctMark,negativeMark,secTime;


    public String getSecTime() {
        return secTime;
    }

    public void setSecTime(String secTime) {
        this.secTime = secTime;
    }

    public void setSectionName(String name) {
        this.name=name;
    }

    public void setQuesCount(String quesCount) {
        this.quesCount=quesCount;
    }

    public void setCorrectMark(String correctMark) {
        this.correctMark=correctMark;
    }

    public void setNegativeMark(String negativeMark) {
        this.negativeMark=negativeMark;
    }

    public String getSectionName() {
        return name;
    }
    public String getQuesCount() {
        return quesCount;
    }

    public String getCorrectMark() {
        return correctMark;
    }
    public String getNegativeMark() {
        return negativeMark;
    }

}

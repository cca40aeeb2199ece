/*
 * Six fields, each with a setter and getter. isMock and lang are ints that are 0 until set, while
 * questions, testId, testName and time are strings that are null until set. Questions and time
 * stay text, so any arithmetic needs parsing by the caller.
 */
package com.TalviMex.android.examprep.model;

/** A test of the "Pending Tests" list (MyOfflineTests): downloaded, started or waiting for upload. */
public class OfflineModel {
    /**
     * No range check: any int is stored.
     */
    private int isMock, lang;
    private String questions, testId, testName, time;

    public void setIsMock(int isMock) {
        this.isMock = isMock;
    }

    public int getIsMock() {
        return isMock;
    }

    public void setLang(int lang) {
        this.lang = lang;
    }

    public int getLang() {
        return lang;
    }

    public void setQuestions(String questions) {
        this.questions = questions;
    }

    public String getQuestions() {
        return questions;
    }

    public void setTestId(String testId) {
        this.testId = testId;
    }

    public String getTestId() {
        return testId;
    }

    public void setTestName(String testName) {
        this.testName = testName;
    }

    public String getTestName() {
        return testName;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getTime() {
        return time;
    }
}

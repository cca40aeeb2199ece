/*
 * Only a getter is declared; nothing in this class assigns the test name.
 */
package com.TalviMex.android.examprep.model;

public class RemoveTestModel {

    private String testName;

    public String getTestName() {
        return testName;
    }
}

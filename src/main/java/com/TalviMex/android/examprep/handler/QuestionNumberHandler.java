/*
 * Mutable holder pairing a question id with a flag marking whether that question is selected. Both
 * fields start as null and false until set.
 */
package com.TalviMex.android.examprep.handler;

public class QuestionNumberHandler {

    private String quesId;
    private boolean isQuestionSelected;

    public String getQuesId() {
        return quesId;
    }

    public void setQuesId(String quesId) {
        this.quesId = quesId;
    }

    public boolean isQuestionSelected() {
        return isQuestionSelected;
    }

    public void setQuestionSelected(boolean isQuestionSelected) {
        this.isQuestionSelected = isQuestionSelected;
    }
}

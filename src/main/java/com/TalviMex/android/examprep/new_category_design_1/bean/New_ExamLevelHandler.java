/*
 * Groups a list of exam levels with a rating string. ExamLevel is a static nested class, so each
 * level can be created without an outer instance.
 */
package com.TalviMex.android.examprep.new_category_design_1.bean;

import java.util.ArrayList;

/** The exam levels of a category and its rating. */
public class New_ExamLevelHandler {

    /**
     * Null until set. The setter keeps the given list reference, so later changes to that list
     * show here and in what the getter returns.
     */
    private ArrayList<ExamLevel> exam_level;
    private String rating;

    public ArrayList<ExamLevel> getExam_level() {
        return exam_level;
    }

    public void setExam_level(ArrayList<ExamLevel> exam_level) {
        this.exam_level = exam_level;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public static class ExamLevel {
        private String exam_level_id;
        private String exam_level_name;
        /**
         * Has a setter but no getter, so this value cannot be read back from ExamLevel.
         */
        private String exam_level_name_hindi;

        public String getExam_level_id() {
            return exam_level_id;
        }

        public void setExam_level_id(String exam_level_id) {
            this.exam_level_id = exam_level_id;
        }

        public String getExam_level_name() {
            return exam_level_name;
        }

        public void setExam_level_name(String exam_level_name) {
            this.exam_level_name = exam_level_name;
        }

        public void setExam_level_name_hindi(String exam_level_name_hindi) {
            this.exam_level_name_hindi = exam_level_name_hindi;
        }
    }
}

/*
 * Serializable record for one product: a string name and id, plus nine int counters and type
 * values (totals, attempted, objective and subjective counts and types, and test, video and pdf
 * counts). Every field is set and read through its own getter and setter. Nothing is checked and
 * no value is derived from another, so each int reads 0 until it is set.
 */
package com.TalviMex.android.examprep.model;

import java.io.Serializable;

public class ProductListHandler implements Serializable{
     String productName;
    String productId;
    /**
     * test_count and totalTests are separate fields with separate accessors, so setting one leaves
     * the other unchanged.
     */
    int totalTests,totalAttempted,objective_test_type,objective_count,subjective_count , test_count,video_count ,pdf_count ,subjective_test_type;


    /**
     * The type values are plain ints; this class gives them no meaning and accepts any value,
     * including negatives.
     */
    public int getSubjective_test_type() {
        return subjective_test_type;
    }

    public void setSubjective_test_type(int subjective_test_type) {
        this.subjective_test_type = subjective_test_type;
    }

    public int getPdf_count() {
        return pdf_count;
    }

    public void setPdf_count(int pdf_count) {
        this.pdf_count = pdf_count;
    }

    public int getVideo_count() {
        return video_count;
    }

    public void setVideo_count(int video_count) {
        this.video_count = video_count;
    }

    public int getTest_count() {
        return test_count;
    }

    public void setTest_count(int test_count) {
        this.test_count = test_count;
    }

    public int getSubjective_count() {
        return subjective_count;
    }

    public void setSubjective_count(int subjective_count) {
        this.subjective_count = subjective_count;
    }

    public int getObjective_count() {
        return objective_count;
    }

    public void setObjective_count(int objective_count) {
        this.objective_count = objective_count;
    }

    public int getObjective_test_type() {
        return objective_test_type;
    }

    public void setObjective_test_type(int objective_test_type) {
        this.objective_test_type = objective_test_type;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
       // productName and productId stay null until they are set.
       this.productName = productName;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
       this.productId = productId;
    }

    public int getTotalTests() {
        return totalTests;
    }

    public void setTotalTests(int totalTests) {
        this.totalTests = totalTests;
    }


    public int getTotalAttempted() {
        return totalAttempted;
    }

    public void setTotalAttempted(int totalAttempted) {
        this.totalAttempted = totalAttempted;
    }

}

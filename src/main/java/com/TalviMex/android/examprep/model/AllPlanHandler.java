/*
 * Mutable holder for one plan entry: a type code, description, instructions, plan text, heading
 * and a view-more flag, each read and written through a plain getter and setter with no checks.
 */
package com.TalviMex.android.examprep.model;

public class AllPlanHandler {

    String plan_desc;
    String instructions;
    int plan_type;
    /**
     * Starts false; only this flag is private, so the other fields can also be set directly by
     * code in the same package.
     */
    private boolean isViewMore;
    String plans;
    String plan_heading;

    public int getPlan_type() {
        return plan_type;
    }

    public void setPlan_type(int plan_type) {
        this.plan_type = plan_type;
    }


    public String getPlan_desc() {
        return plan_desc;
    }

    public void setPlan_desc(String plan_desc) {
        this.plan_desc = plan_desc;
    }

    public String getInstructions() {
        return instructions;
    }

    public void setInstructions(String instructions) {
        this.instructions = instructions;
    }

    public String getPlans() {
        return plans;
    }

    public void setPlans(String plans) {
        this.plans = plans;
    }

    public String getPlan_heading() {
        return plan_heading;
    }

    public void setPlan_heading(String plan_heading) {
        this.plan_heading = plan_heading;
    }

    public boolean isViewMore() {
        return isViewMore;
    }

    public void setViewMore(boolean isViewMore) {
        this.isViewMore = isViewMore;
    }

}

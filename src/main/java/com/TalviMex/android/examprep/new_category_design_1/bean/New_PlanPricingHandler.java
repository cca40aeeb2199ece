/*
 * Holds a plan's name, pricing text and an array of description lines. The setter and getter pass
 * the same array reference, so editing the returned array changes this object.
 */
package com.TalviMex.android.examprep.new_category_design_1.bean;

public class New_PlanPricingHandler {

    private String[] desc;
    private String name;
    private String pricing;

    public String[] getDesc() {
        return desc;
    }

    public void setDesc(String[] desc) {
        this.desc = desc;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPricing() {
        return pricing;
    }

    public void setPricing(String pricing) {
        this.pricing = pricing;
    }
}

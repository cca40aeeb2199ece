/*
 * Holds one order row as six text fields and a numeric price, each with a plain getter and setter.
 * Nothing is validated or parsed, so month and date remain strings.
 */
package com.TalviMex.android.examprep.model;

public class OrderHandler {

    private String group_id;
    private double price;
    private String ddate;
    private String id;
    private String name;
    private String month;
    private String pro_desc;

    public String getGroup_id() {
        return group_id;
    }

    public void setGroup_id(String group_id) {
        this.group_id = group_id;
    }

    /**
     * Returns a boxed Double from the primitive field, so the result is never null and is 0.0
     * until setPrice runs.
     */
    public Double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public String getDdate() {
        return ddate;
    }

    public void setDdate(String ddate) {
        this.ddate = ddate;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public String getPro_desc() {
        return pro_desc;
    }

    public void setPro_desc(String pro_desc) {
        this.pro_desc = pro_desc;
    }
}

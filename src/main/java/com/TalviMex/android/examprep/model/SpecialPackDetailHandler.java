/*
 * Holds one pack detail row as seven text fields, each with a getter and setter. It has fields
 * like MonthlyHandler's, but with month and name where that class has months and pack_name, and no
 * pro_desc. No value is parsed.
 */
package com.TalviMex.android.examprep.model;

public class SpecialPackDetailHandler {

    /**
     * Price stays a string here, unlike the double in OrderHandler, so moving a value between them
     * needs parsing.
     */
    private String price;
    private String group_id;
    private String month;
    private String name;
    private String pack_date;
    private String product_id;
    private String desc;

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getGroup_id() {
        return group_id;
    }

    public void setGroup_id(String group_id) {
        this.group_id = group_id;
    }

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPack_date() {
        return pack_date;
    }

    public void setPack_date(String pack_date) {
        this.pack_date = pack_date;
    }

    public String getProduct_id() {
        return product_id;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}

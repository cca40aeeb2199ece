/*
 * Holds one pack offer row as eight text fields. Each has a getter and setter that store and
 * return the value unchanged. Nothing is parsed, so months, price and pack date stay strings, and
 * a caller needing numbers or dates must convert them and handle null or malformed text.
 */
package com.TalviMex.android.examprep.model;

public class MonthlyHandler {

    /**
     * Kept as text like every other field. None has a default, so each getter returns null until
     * its setter runs.
     */
    private String months;
    private String price;
    private String group_id;
    private String pack_name;
    private String pack_date;
    private String product_id;
    private String desc;
    private String pro_desc;

    public String getMonths() {
        return months;
    }

    public void setMonths(String months) {
        this.months = months;
    }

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

    public String getPack_name() {
        return pack_name;
    }

    public void setPack_name(String pack_name) {
        this.pack_name = pack_name;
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

    public String getPro_desc() {
        return pro_desc;
    }

    public void setPro_desc(String pro_desc) {
        this.pro_desc = pro_desc;
    }
}

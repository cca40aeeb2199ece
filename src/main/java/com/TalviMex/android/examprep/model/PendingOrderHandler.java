/*
 * Holds one pending order as six text fields with no parsing. payment_mode has only a setter, so
 * it cannot be read back from this class.
 */
package com.TalviMex.android.examprep.model;

public class PendingOrderHandler {

    /**
     * Stored as text, so "499.00" comes back unchanged, and summing amounts means parsing them
     * first.
     */
    private String amount;
    private String name;
    private String order_date;
    private String orderid;
    private String products;
    private String payment_mode;

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOrder_date() {
        return order_date;
    }

    public void setOrder_date(String order_date) {
        this.order_date = order_date;
    }

    public String getOrderid() {
        return orderid;
    }

    public void setOrderid(String orderid) {
        this.orderid = orderid;
    }

    public String getProducts() {
        return products;
    }

    public void setProducts(String products) {
        this.products = products;
    }

    public void setPayment_mode(String payment_mode) {
        this.payment_mode = payment_mode;
    }
}

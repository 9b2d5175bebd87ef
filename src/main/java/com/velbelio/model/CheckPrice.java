/*
 * Holds the result of a price check: totals, discount, pack fee, whether a coupon applies, and a
 * timestamp and user message. Unlike the cart models, the amounts here are doubles.
 */
package com.velbelio.model;

import com.lib.json.annotation.JsonField;

import java.io.Serializable;

public class CheckPrice implements Serializable {

    /**
     * Pins the serialized form so that stored copies stay readable while the field set stays the
     * same.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Fields are named in snake case with no annotation, so they line up with keys of the same
     * names; missing values stay at Java's default of 0.0 or false.
     */
    private double total_fee;
    private double discount;
    /**
     * Its getter is isCoupon_enable, following the boolean getter pattern.
     */
    private boolean coupon_enable;
    private double pack_fee;
    private String timestamp;
    private String usermsg;

    /**
     * Only this field is mapped by annotation, from total_goods_price, to a camel-case name.
     */
    @JsonField("total_goods_price")
    private double totalGoodsPrice;

    public double getTotal_fee() {
        return total_fee;
    }

    public void setTotal_fee(double total_fee) {
        this.total_fee = total_fee;
    }

    public double getDiscount() {
        return discount;
    }

    public void setDiscount(double discount) {
        this.discount = discount;
    }

    public boolean isCoupon_enable() {
        return coupon_enable;
    }

    public void setCoupon_enable(boolean coupon_enable) {
        this.coupon_enable = coupon_enable;
    }

    public double getPack_fee() {
        return pack_fee;
    }

    public void setPack_fee(double pack_fee) {
        this.pack_fee = pack_fee;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getUsermsg() {
        return usermsg;
    }

    public void setUsermsg(String usermsg) {
        this.usermsg = usermsg;
    }

    public double getTotalGoodsPrice() {
        return totalGoodsPrice;
    }

    public void setTotalGoodsPrice(double totalGoodsPrice) {
        this.totalGoodsPrice = totalGoodsPrice;
    }
}

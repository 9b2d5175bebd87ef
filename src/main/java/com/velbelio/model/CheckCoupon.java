/*
 * A Serializable coupon check result holding a status string, an int type and a double discount;
 * the status accessors keep the coupon_status name.
 */
package com.velbelio.model;

import java.io.Serializable;

public class CheckCoupon implements Serializable {
	private String coupon_status;
	private int type;
	private double discount;

	public String getCoupon_status() { return coupon_status; }
	public void setCoupon_status(String coupon_status) { this.coupon_status = coupon_status; }
	public int getType() { return type; }
	public void setType(int type) { this.type = type; }
	public double getDiscount() { return discount; }
	public void setDiscount(double discount) { this.discount = discount; }
}

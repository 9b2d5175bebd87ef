package com.velbelio.model;

import com.a.a.a.b_2;

import java.io.Serializable;

/**
 * One tier of the promotion rules held by SkuInv.
 */
public class SkuInvRule implements Serializable{
	
	
	/**
	 * The count this tier applies to. It is 0 when unset.
	 */
	@b_2(b = "discount_nums")
	private int discountNums;//规则数量

	/**
	 * The price is a String. Parse it before doing any arithmetic.
	 */
	@b_2(b = "discount_price")
	private String disCountPrice;//促销价格
	
	public int getDiscountNums() {
		return discountNums;
	}

	public void setDiscountNums(int discountNums) {
		this.discountNums = discountNums;
	}

	public String getDisCountPrice() {
		return disCountPrice;
	}

	public void setDisCountPrice(String disCountPrice) {
		this.disCountPrice = disCountPrice;
	}

}

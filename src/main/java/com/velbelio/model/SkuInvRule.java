/*
 * Holds one tier of a SKU's promotion rule from the xx_promotion_rule list. discount_nums gives
 * the quantity as an int, and discount_price gives the price as a string that must be parsed
 * before any arithmetic.
 */
package com.velbelio.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class SkuInvRule implements Serializable{
	
	
	@JSONField(name = "discount_nums")
	private int discountNums;//规则数量

	@JSONField(name = "discount_price")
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

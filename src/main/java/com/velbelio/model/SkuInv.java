/*
 * Describes one SKU of a product as fastjson fills it from snake_case keys through the getters and
 * setters. It holds the SKU code, the primary and secondary attribute keys, the prices, the stock,
 * and the promotion and flash-sale data. Prices and most flags arrive as strings, so any
 * arithmetic or comparison on them needs a parse first. isXxPromotionSku, isDefault and amount are
 * ints that default to 0 when their keys are missing. The promotion rules are a list of SkuInvRule
 * entries, each pairing a quantity with a price.
 */
package com.velbelio.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.List;

//商品属性实体
public class SkuInv implements Serializable {
	@JSONField(name = "goods_sku_sn")
	private String goodsSkuSn;// 商品编码SkuSN
	@JSONField(name = "type_keys")
	private String typeKeys;// 商品主属性
	@JSONField(name = "attr_keys")
	private String attrKeys;// 商品次属性
	@JSONField(name = "price")
	private String price;// 商品价格
	@JSONField(name = "discount_price")
	private String discountPrice;// 阶梯折后价
	
	@JSONField(name = "promotion_note")
	private String promotionNote;//每日神券的文字描述
	
	@JSONField(name = "promotion_imgurl")
	private String promotionImgurl;//每日神券的图片
	
	
	@JSONField(name = "promotion_end_time")
	private String promotionEndTime;//促销结束的时间
	
	
	/**
	 * Filled from xx_promotion_rule and left null when that key is missing. Each element is a
	 * SkuInvRule.
	 */
	@JSONField(name = "xx_promotion_rule")
	private List<SkuInvRule> xXPromotionRule;//每日神券的规则

	@JSONField(name = "is_xx_promotion_sku")
	private int isXxPromotionSku;//是否每日神券的标志位
	
	@JSONField(name = "is_second_sku")
	private String isSecondSku;//是否参与秒杀
	
	/**
	 * The per-person limit is a string, not a number, so it must be parsed before it is compared
	 * with an order quantity.
	 */
	@JSONField(name = "second_per_limit")
	private String second_per_limit;//每人秒杀上限
	
	
	/**
	 * amount has no JSONField, so it binds to a JSON key named exactly amount. As an int it reads
	 * 0 when that key is missing, which looks the same as a SKU whose stock really is zero.
	 */
	private int amount;// 库存量
	/**
	 * is_default parses to an int and stays 0 when the key is missing.
	 */
	@JSONField(name = "is_default")
	private int isDefault;// 是否默认属性

	
	public int getIsDefault() {
		return isDefault;
	}

	public int getIsXxPromotionSku() {
		return isXxPromotionSku;
	}

	public void setIsXxPromotionSku(int isXxPromotionSku) {
		this.isXxPromotionSku = isXxPromotionSku;
	}

	public List<SkuInvRule> getxXPromotionRule() {
		return xXPromotionRule;
	}

	public void setxXPromotionRule(List<SkuInvRule> xXPromotionRule) {
		this.xXPromotionRule = xXPromotionRule;
	}

	public String getPromotionImgurl() {
		return promotionImgurl;
	}

	public void setPromotionImgurl(String promotionImgurl) {
		this.promotionImgurl = promotionImgurl;
	}

	public String getPromotionNote() {
		return promotionNote;
	}

	public void setPromotionNote(String promotionNote) {
		this.promotionNote = promotionNote;
	}

	public String getPromotionEndTime() {
		return promotionEndTime;
	}

	public void setPromotionEndTime(String promotionEndTime) {
		this.promotionEndTime = promotionEndTime;
	}

	public void setIsDefault(int isDefault) {
		this.isDefault = isDefault;
	}
	
	public String getIsSecondSku() {
		return isSecondSku;
	}
	
	public void setIsSecondSku(String isSecondSku) {
		this.isSecondSku = isSecondSku;
	}
	
	public String getSecond_per_limit() {
		return second_per_limit;
	}

	public void setSecond_per_limit(String second_per_limit) {
		this.second_per_limit = second_per_limit;
	}

	public String getGoodsSkuSn() {
		return goodsSkuSn;
	}

	public void setGoodsSkuSn(String goodsSkuSn) {
		this.goodsSkuSn = goodsSkuSn;
	}

	public String getTypeKeys() {
		return typeKeys;
	}

	public void setTypeKeys(String typeKeys) {
		this.typeKeys = typeKeys;
	}

	public String getAttrKeys() {
		return attrKeys;
	}

	public void setAttrKeys(String attrKeys) {
		this.attrKeys = attrKeys;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getDiscountPrice() {
		return discountPrice;
	}

	public void setDiscountPrice(String discountPrice) {
		this.discountPrice = discountPrice;
	}

	public int getAmount() {
		return amount;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

}

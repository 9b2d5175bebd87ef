/*
 * Describes one line item of an order, filled from JSON by Gson and passed around as a
 * Serializable object. Most fields take their values from the snake_case key in their annotation.
 * The rest take theirs from their own field names. Return, swap and review states sit beside the
 * goods, price and image data. The class only stores values: it has no logic, and every field can
 * be changed through its setter.
 */
package com.velbelio.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class OrderGood implements Serializable {
	/**
	 * Gson reads each annotated field from the key string given, so renaming the Java field is
	 * harmless, but editing the annotation text stops that value from being parsed.
	 */
	@SerializedName("rec_id")
	private String recId;
	@SerializedName("evaluate_status")
	private String evaluateStatus;
	@SerializedName("swap_status")
	private int swapStatus;
	@SerializedName("order_id")
	private String orderId;
	@SerializedName("return_url")
	private String returnUrl;
	/**
	 * Flags here mix types: this one and the two status codes are ints that read 0 when their key
	 * is absent, while isGift and evaluateStatus are Strings that read null.
	 */
	@SerializedName("is_forbid_return")
	private int isForbidReturn;
	@SerializedName("return_button")
	private String returnButton;
	@SerializedName("return_status_text")
	private String returnStatusText;
	@SerializedName("return_status")
	private int returnStatus;

	@SerializedName("pack_num")
	private String packNum;
	@SerializedName("goods_id")
	private String goodsId;
	@SerializedName("sku_sn")
	private String skuSn;
	@SerializedName("goods_name")
	private String goodsName;
	@SerializedName("sku_info")
	private String skuInfo;
	@SerializedName("wrapper_id")
	private int wrapperId;
	/**
	 * A String, not an int or boolean, so checks on it must compare text and allow for null when
	 * the key is missing.
	 */
	@SerializedName("is_gift")
	private String isGift;
	@SerializedName("pay_note")
	private String payNote;							// 打包文案

	/**
	 * These three fields have no annotation, so Gson matches them by their exact Java names;
	 * renaming one changes the JSON key it is read from.
	 */
	private String amount;
	private String price;
	/**
	 * One image object rather than a list, built from the nested UserImage type.
	 */
	private UserImage images;

	public String getRecId() {
		return recId;
	}

	public void setRecId(String recId) {
		this.recId = recId;
	}

	public String getEvaluateStatus() {
		return evaluateStatus;
	}

	public void setEvaluateStatus(String evaluateStatus) {
		this.evaluateStatus = evaluateStatus;
	}

	public int getSwapStatus() {
		return swapStatus;
	}

	public void setSwapStatus(int swapStatus) {
		this.swapStatus = swapStatus;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getReturnUrl() {
		return returnUrl;
	}

	public void setReturnUrl(String returnUrl) {
		this.returnUrl = returnUrl;
	}

	public int getIsForbidReturn() {
		return isForbidReturn;
	}

	public void setIsForbidReturn(int isForbidReturn) {
		this.isForbidReturn = isForbidReturn;
	}

	public String getReturnButton() {
		return returnButton;
	}

	public void setReturnButton(String returnButton) {
		this.returnButton = returnButton;
	}

	public String getReturnStatusText() {
		return returnStatusText;
	}

	public void setReturnStatusText(String returnStatusText) {
		this.returnStatusText = returnStatusText;
	}

	public int getReturnStatus() {
		return returnStatus;
	}

	public void setReturnStatus(int returnStatus) {
		this.returnStatus = returnStatus;
	}

	public String getPackNum() {
		return packNum;
	}

	public void setPackNum(String packNum) {
		this.packNum = packNum;
	}

	public String getGoodsId() {
		return goodsId;
	}

	public void setGoodsId(String goodsId) {
		this.goodsId = goodsId;
	}

	public String getSkuSn() {
		return skuSn;
	}

	public void setSkuSn(String skuSn) {
		this.skuSn = skuSn;
	}

	public String getGoodsName() {
		return goodsName;
	}

	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}

	public String getSkuInfo() {
		return skuInfo;
	}

	public void setSkuInfo(String skuInfo) {
		this.skuInfo = skuInfo;
	}

	public int getWrapperId() {
		return wrapperId;
	}

	public void setWrapperId(int wrapperId) {
		this.wrapperId = wrapperId;
	}

	public String getIsGift() {
		return isGift;
	}

	public void setIsGift(String isGift) {
		this.isGift = isGift;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public UserImage getImages() {
		return images;
	}

	public void setImages(UserImage images) {
		this.images = images;
	}

	public String getPayNote() {
		return payNote;
	}

	public void setPayNote(String payNote) {
		this.payNote = payNote;
	}
}

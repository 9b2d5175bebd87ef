/*
 * Holds one order as a Serializable bean: ids, status text, timestamps, money amounts, payment
 * details, consignee data, evaluation and share flags, and lists of goods and sub-orders. Almost
 * every value, money included, is a String, so amounts must be parsed before any arithmetic. The
 * list getters return the stored lists, so edits through them change the order itself. No
 * serialVersionUID is declared, so changing the field set changes the computed one and breaks
 * reading of earlier serialized orders.
 */
package com.velbelio.model;

import java.io.Serializable;
import java.util.List;

public class Order implements Serializable {
	private String orderId;
	private String orderSn;
	/**
	 * status and statusName are stored separately, and the class keeps no mapping between them, so
	 * updating one leaves the other stale.
	 */
	private String status;
	private String statusName;
	private String cancelStatus;
	private String createdOn;
	private String description;
	/**
	 * None of these amounts is computed from the others; each is whatever was set. Parse with
	 * BigDecimal: new BigDecimal("0.10").add(new BigDecimal("0.20")) is exactly 0.30, while 0.1 +
	 * 0.2 as doubles gives 0.30000000000000004.
	 */
	private String amount;
	private String price;
	private String totalGoodsPrice;
	private String payFee;
	private String packFee;
	private String shippingFee;
	private String discount;
	private String promotionFee;
	private String couponRed;
	private String promotionmsg;
	private String payType;
	/**
	 * payTimeOut is the only long and is primitive, so an unset value reads 0 and cannot be told
	 * apart from an explicit 0.
	 */
	private long payTimeOut;
	private String consignee;
	private String mobile;
	private String address;
	/**
	 * The accessors are getIDNumber and setIDNumber, so bean introspection keeps the property name
	 * IDNumber unchanged because of its two leading capitals; the same holds for IDNumberImg.
	 */
	private String IDNumber;
	private String IDNumberImg;
	private String note;
	private String trackingNumber;
	/**
	 * isCanReceive is an int defaulting to 0, while isEvaluate and isDisplayCommentButton are
	 * Strings defaulting to null, so each flag needs its own kind of check.
	 */
	private int isCanReceive;
	private String isEvaluate;
	private String isDisplayCommentButton;
	/**
	 * The share fields, including the display flag redShareIsDisp, are independent Strings, and
	 * nothing here requires the others to be present when the flag is set.
	 */
	private String redShareIsDisp;
	private String redShareTitle;
	private String redShareRules;
	private String redShareBanner;
	private String redShareUrl;
	/**
	 * goods holds OrderGood entries and sonGoods holds SonOrder entries; the two lists are
	 * independent and either may be null if never set.
	 */
	private List<OrderGood> goods;
	private List<SonOrder> sonGoods;

	public String getOrderId() { return orderId; }
	public void setOrderId(String orderId) { this.orderId = orderId; }
	public String getOrderSn() { return orderSn; }
	public void setOrderSn(String orderSn) { this.orderSn = orderSn; }
	public String getStatus() { return status; }
	public void setStatus(String status) { this.status = status; }
	public String getStatusName() { return statusName; }
	public void setStatusName(String statusName) { this.statusName = statusName; }
	public String getCancelStatus() { return cancelStatus; }
	public void setCancelStatus(String cancelStatus) { this.cancelStatus = cancelStatus; }
	public String getCreatedOn() { return createdOn; }
	public void setCreatedOn(String createdOn) { this.createdOn = createdOn; }
	public String getDescription() { return description; }
	public void setDescription(String description) { this.description = description; }
	public String getAmount() { return amount; }
	public void setAmount(String amount) { this.amount = amount; }
	public String getPrice() { return price; }
	public void setPrice(String price) { this.price = price; }
	public String getTotalGoodsPrice() { return totalGoodsPrice; }
	public void setTotalGoodsPrice(String totalGoodsPrice) { this.totalGoodsPrice = totalGoodsPrice; }
	public String getPayFee() { return payFee; }
	public void setPayFee(String payFee) { this.payFee = payFee; }
	public String getPackFee() { return packFee; }
	public void setPackFee(String packFee) { this.packFee = packFee; }
	public String getShippingFee() { return shippingFee; }
	public void setShippingFee(String shippingFee) { this.shippingFee = shippingFee; }
	public String getDiscount() { return discount; }
	public void setDiscount(String discount) { this.discount = discount; }
	public String getPromotionFee() { return promotionFee; }
	public void setPromotionFee(String promotionFee) { this.promotionFee = promotionFee; }
	public String getCouponRed() { return couponRed; }
	public void setCouponRed(String couponRed) { this.couponRed = couponRed; }
	public String getPromotionmsg() { return promotionmsg; }
	public void setPromotionmsg(String promotionmsg) { this.promotionmsg = promotionmsg; }
	public String getPayType() { return payType; }
	public void setPayType(String payType) { this.payType = payType; }
	public long getPayTimeOut() { return payTimeOut; }
	public void setPayTimeOut(long payTimeOut) { this.payTimeOut = payTimeOut; }
	public String getConsignee() { return consignee; }
	public void setConsignee(String consignee) { this.consignee = consignee; }
	public String getMobile() { return mobile; }
	public void setMobile(String mobile) { this.mobile = mobile; }
	public String getAddress() { return address; }
	public void setAddress(String address) { this.address = address; }
	public String getIDNumber() { return IDNumber; }
	public void setIDNumber(String IDNumber) { this.IDNumber = IDNumber; }
	public String getIDNumberImg() { return IDNumberImg; }
	public void setIDNumberImg(String IDNumberImg) { this.IDNumberImg = IDNumberImg; }
	public String getNote() { return note; }
	public void setNote(String note) { this.note = note; }
	public String getTrackingNumber() { return trackingNumber; }
	public void setTrackingNumber(String trackingNumber) { this.trackingNumber = trackingNumber; }
	public int getIsCanReceive() { return isCanReceive; }
	public void setIsCanReceive(int isCanReceive) { this.isCanReceive = isCanReceive; }
	public String getIsEvaluate() { return isEvaluate; }
	public void setIsEvaluate(String isEvaluate) { this.isEvaluate = isEvaluate; }
	public String getIsDisplayCommentButton() { return isDisplayCommentButton; }
	public void setIsDisplayCommentButton(String isDisplayCommentButton) { this.isDisplayCommentButton = isDisplayCommentButton; }
	public String getRedShareIsDisp() { return redShareIsDisp; }
	public void setRedShareIsDisp(String redShareIsDisp) { this.redShareIsDisp = redShareIsDisp; }
	public String getRedShareTitle() { return redShareTitle; }
	public void setRedShareTitle(String redShareTitle) { this.redShareTitle = redShareTitle; }
	public String getRedShareRules() { return redShareRules; }
	public void setRedShareRules(String redShareRules) { this.redShareRules = redShareRules; }
	public String getRedShareBanner() { return redShareBanner; }
	public void setRedShareBanner(String redShareBanner) { this.redShareBanner = redShareBanner; }
	public String getRedShareUrl() { return redShareUrl; }
	public void setRedShareUrl(String redShareUrl) { this.redShareUrl = redShareUrl; }
	public List<OrderGood> getGoods() { return goods; }
	public void setGoods(List<OrderGood> goods) { this.goods = goods; }
	public List<SonOrder> getSonGoods() { return sonGoods; }
	public void setSonGoods(List<SonOrder> sonGoods) { this.sonGoods = sonGoods; }
}

/*
 * Carries the price breakdown of an order as parsed by Gson from snake_case keys. It holds one int
 * flag, and the totals, pay amount, promotion cuts, coupon, red envelope, package and discount
 * amounts are all raw Strings. It does no arithmetic and no checks. The nested PromotionFee type
 * pairs a promotion amount with a goods id and SKU serial.
 */
package com.velbelio.model;

import com.google.gson.annotations.SerializedName;

public class OrderPriceModel {

	/**
	 * An int, unlike every amount below; a missing key leaves it 0.
	 */
	@SerializedName("is_need_identify")
	private int isNeedIdentify;
	
	/**
	 * Amounts stay as the JSON text, so a caller must parse them before adding or comparing; a
	 * missing key leaves null, not "0".
	 */
	@SerializedName("total_fee")
	private String totalFee;
	
	@SerializedName("pay_fee")
	private String payFee;
	
	@SerializedName("promotion_fee_full_cut")
	private String promotionFeeFullCut;
	
	@SerializedName("promotion_fee_discount")
	private String promotionFeeDiscount;
	
	@SerializedName("coupon_fee")
	private String couponFee;
	
	@SerializedName("red_envelope_fee")
	private String redEnvelopeFee;
	
	@SerializedName("package_fee")
	private String packageFee;
	
	@SerializedName("discount_fee")
	private String discountFee;

	/**
	 * Stored next to the fee strings but not derived from them here; it is exactly what the JSON
	 * carried.
	 */
	@SerializedName("total_amount")
	private String totalAmount;

	public int getIsNeedIdentify() {
		return isNeedIdentify;
	}

	public void setIsNeedIdentify(int isNeedIdentify) {
		this.isNeedIdentify = isNeedIdentify;
	}

	public String getTotalFee() {
		return totalFee;
	}

	public void setTotalFee(String totalFee) {
		this.totalFee = totalFee;
	}

	public String getPayFee() {
		return payFee;
	}

	public void setPayFee(String payFee) {
		this.payFee = payFee;
	}

	public String getPromotionFeeFullCut() {
		return promotionFeeFullCut;
	}

	public void setPromotionFeeFullCut(String promotionFeeFullCut) {
		this.promotionFeeFullCut = promotionFeeFullCut;
	}

	public String getPromotionFeeDiscount() {
		return promotionFeeDiscount;
	}

	public void setPromotionFeeDiscount(String promotionFeeDiscount) {
		this.promotionFeeDiscount = promotionFeeDiscount;
	}

	public String getCouponFee() {
		return couponFee;
	}

	public void setCouponFee(String couponFee) {
		this.couponFee = couponFee;
	}

	public String getRedEnvelopeFee() {
		return redEnvelopeFee;
	}

	public void setRedEnvelopeFee(String redEnvelopeFee) {
		this.redEnvelopeFee = redEnvelopeFee;
	}

	public String getPackageFee() {
		return packageFee;
	}

	public void setPackageFee(String packageFee) {
		this.packageFee = packageFee;
	}

	public String getDiscountFee() {
		return discountFee;
	}

	public void setDiscountFee(String discountFee) {
		this.discountFee = discountFee;
	}

	public String getTotalAmount() {
		return totalAmount;
	}

	public void setTotalAmount(String totalAmount) {
		this.totalAmount = totalAmount;
	}

	/**
	 * A non-static inner class, so creating one with new needs an enclosing OrderPriceModel
	 * instance; no field of the outer class holds PromotionFee values.
	 */
	public class PromotionFee {

		@SerializedName("promotion_fee")
		private String promotionFee;
		
		@SerializedName("goods_id")
		private String goodsId;
		
		@SerializedName("goods_sku_sn")
		private String goodsSkuSn;
		
		public String getGoodsId() {
			return goodsId;
		}

		public void setGoodsId(String goodsId) {
			this.goodsId = goodsId;
		}

		public String getGoodsSkuSn() {
			return goodsSkuSn;
		}

		public void setGoodsSkuSn(String goodsSkuSn) {
			this.goodsSkuSn = goodsSkuSn;
		}

		public String getPromotionFee() {
			return promotionFee;
		}

		public void setPromotionFee(String promotionFee) {
			this.promotionFee = promotionFee;
		}
	}
}

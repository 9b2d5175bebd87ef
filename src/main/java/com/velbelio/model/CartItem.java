/*
 * A Serializable cart line: the goods shown, its price and packing fee as text, an int quantity
 * and a gift flag.
 */
package com.velbelio.model;

import java.io.Serializable;

public class CartItem implements Serializable {
	private String id;
	private String skuId;
	private String goodsName;
	private String goodsImage;
	/**
	 * price and packFee are strings, so totals need parsing by the caller.
	 */
	private String price;
	/**
	 * A plain int; no lower bound is enforced here.
	 */
	private int amount;
	private String packFee;
	/**
	 * Defaults to false until set.
	 */
	private boolean gift;

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getSkuId() { return skuId; }
	public void setSkuId(String skuId) { this.skuId = skuId; }
	public String getGoodsName() { return goodsName; }
	public void setGoodsName(String goodsName) { this.goodsName = goodsName; }
	public String getGoodsImage() { return goodsImage; }
	public void setGoodsImage(String goodsImage) { this.goodsImage = goodsImage; }
	public String getPrice() { return price; }
	public void setPrice(String price) { this.price = price; }
	public int getAmount() { return amount; }
	public void setAmount(int amount) { this.amount = amount; }
	public String getPackFee() { return packFee; }
	public void setPackFee(String packFee) { this.packFee = packFee; }
	public boolean isGift() { return gift; }
	public void setGift(boolean gift) { this.gift = gift; }
}

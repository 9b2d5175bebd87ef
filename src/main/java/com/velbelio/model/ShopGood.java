/*
 * One product as shown in shop listings: ids, names, image, texts, prices, seller, promotion
 * labels and brand. Private fields go through getters and setters, while four public int fields
 * are written directly. The object is Serializable, so its promotion labels and brand item are
 * written along with it.
 */
package com.velbelio.model;

import java.io.Serializable;
import java.util.List;

public class ShopGood implements Serializable {
	private String goodsId;
	private String goodsName;
	private String goodsImage;
	private String goodsIntro;
	private String sellingPoints;
	/**
	 * Both prices are kept as the strings received, so any comparison or arithmetic needs parsing
	 * first. A null or non-numeric value is passed through untouched.
	 */
	private String price;
	private String discountPrice;
	private String pageCode;
	private String saleBy;
	private int isMyself;
	private int videoTime;
	private List<PromotionLabel> promotionLabelList;
	/**
	 * brandInfo is a string and brandItem is a separate object; neither setter fills in the other.
	 */
	private String brandInfo;
	private BrandItem brandItem;
	/**
	 * These are public fields without accessors. homeId, homeType and modulePosition share names
	 * with ShopHomeBlock fields, and all four are 0 until code assigns them.
	 */
	public int homeId;
	public int homeType;
	public int modulePosition;
	public int position;

	public String getGoodsId() { return goodsId; }
	public void setGoodsId(String goodsId) { this.goodsId = goodsId; }
	public String getGoodsName() { return goodsName; }
	public void setGoodsName(String goodsName) { this.goodsName = goodsName; }
	public String getGoodsImage() { return goodsImage; }
	public void setGoodsImage(String goodsImage) { this.goodsImage = goodsImage; }
	public String getGoodsIntro() { return goodsIntro; }
	public void setGoodsIntro(String goodsIntro) { this.goodsIntro = goodsIntro; }
	public String getSellingPoints() { return sellingPoints; }
	public void setSellingPoints(String sellingPoints) { this.sellingPoints = sellingPoints; }
	public String getPrice() { return price; }
	public void setPrice(String price) { this.price = price; }
	public String getDiscountPrice() { return discountPrice; }
	public void setDiscountPrice(String discountPrice) { this.discountPrice = discountPrice; }
	public String getPageCode() { return pageCode; }
	public void setPageCode(String pageCode) { this.pageCode = pageCode; }
	public String getSaleBy() { return saleBy; }
	public void setSaleBy(String saleBy) { this.saleBy = saleBy; }
	public int getIsMyself() { return isMyself; }
	public void setIsMyself(int isMyself) { this.isMyself = isMyself; }
	public int getVideoTime() { return videoTime; }
	public void setVideoTime(int videoTime) { this.videoTime = videoTime; }
	public List<PromotionLabel> getPromotionLabelList() { return promotionLabelList; }
	public void setPromotionLabelList(List<PromotionLabel> promotionLabelList) { this.promotionLabelList = promotionLabelList; }
	public String getBrandInfo() { return brandInfo; }
	public void setBrandInfo(String brandInfo) { this.brandInfo = brandInfo; }
	public BrandItem getBrandItem() { return brandItem; }
	public void setBrandItem(BrandItem brandItem) { this.brandItem = brandItem; }
}

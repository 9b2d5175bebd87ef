/*
 * Holds the full description of one goods item as a Serializable bean: identity, media, prices,
 * owner, promotion, shipping, sku and evaluation data, plus two small nested types for guide and
 * notice text. Values are stored as passed, with no parsing, copying or validation. Unset object
 * and list fields are therefore null and unset ints are 0. No serialVersionUID is declared, so the
 * JVM derives one from the class shape, and adding or removing fields breaks reading of instances
 * serialized before the change.
 */
package com.velbelio.model;

import java.io.Serializable;
import java.util.List;

public class Good implements Serializable {
	private String goodsId;
	private String goodsName;
	private String goodsImage;
	private String goodsDesc;
	private String goodsUrl;
	private String goodsVideo;
	/**
	 * videoTime is a primitive int that starts at 0, so an unset value cannot be told apart from
	 * an explicit 0.
	 */
	private int videoTime;
	/**
	 * The list getters here return the stored reference, not a copy, so adding to or removing from
	 * a returned list changes this Good directly.
	 */
	private List<String> imagesItem;
	/**
	 * Prices are Strings and must be parsed before arithmetic; new BigDecimal("19.90") keeps exact
	 * cents, while Double.parseDouble gives a binary approximation that can show rounding in sums.
	 */
	private String price;
	private String discountPrice;
	private String pageCode;
	/**
	 * likeCount is text, so a change means parse, update and write back, for example "12" becomes
	 * 13 and is stored again as "13".
	 */
	private String likeCount;
	private String liked;
	private String isGift;
	/**
	 * isMyself, isOverSearsGoods and ableBuy are ints that default to 0, while isGift, liked and
	 * isDaren are Strings that default to null; each check must use the matching form.
	 */
	private int isMyself;
	private int isOverSearsGoods;
	private String sellingPoints;
	private String shippingStr;
	private String wxxcxUrl;
	private String saleBy;
	private String recReason;
	private int ableBuy;
	/**
	 * ableBuyNote is kept apart from ableBuy, and nothing here keeps the two consistent.
	 */
	private String ableBuyNote;
	private String ownerId;
	private String ownerName;
	private String ownerImage;
	private String isDaren;
	/**
	 * brandInfo as a String and brandItem as an object are independent fields, and setting one
	 * does not fill the other.
	 */
	private String brandInfo;
	private BrandItem brandItem;
	private GoodGuide goodGuide;
	private Inform inform;
	private GoodShipRule goodShipRule;
	private PromotionInfo promotionInfo;
	/**
	 * The promotion note, image, end time and list id sit beside promotionInfo but are not derived
	 * from it; each holds only what was set.
	 */
	private String promotionNote;
	private String promotionImgurl;
	private String promotionEndTime;
	private String promotionListId;
	private List<PromotionLabel> promotionLabelList;
	private SecondInfo secondInfo;
	private List<RedEnvelope> redEnvelopes;
	/**
	 * goodsInfos, skuInfoList and skuInvList are separate lists, and this class keeps no link
	 * between an Sku entry and any SkuInv entry.
	 */
	private List<GoodsInfo> goodsInfos;
	private List<Sku> skuInfoList;
	private List<SkuInv> skuInvList;
	/**
	 * goodsEvaluateJson is a raw String and goodEvaluateModel an object; setting the JSON text
	 * does not parse it into the model.
	 */
	private String goodsEvaluateJson;
	private GoodEvaluateModel goodEvaluateModel;

	public String getGoodsId() { return goodsId; }
	public void setGoodsId(String goodsId) { this.goodsId = goodsId; }
	public String getGoodsName() { return goodsName; }
	public void setGoodsName(String goodsName) { this.goodsName = goodsName; }
	public String getGoodsImage() { return goodsImage; }
	public void setGoodsImage(String goodsImage) { this.goodsImage = goodsImage; }
	public String getGoodsDesc() { return goodsDesc; }
	public void setGoodsDesc(String goodsDesc) { this.goodsDesc = goodsDesc; }
	public String getGoodsUrl() { return goodsUrl; }
	public void setGoodsUrl(String goodsUrl) { this.goodsUrl = goodsUrl; }
	public String getGoodsVideo() { return goodsVideo; }
	public void setGoodsVideo(String goodsVideo) { this.goodsVideo = goodsVideo; }
	public int getVideoTime() { return videoTime; }
	public void setVideoTime(int videoTime) { this.videoTime = videoTime; }
	public List<String> getImagesItem() { return imagesItem; }
	public void setImagesItem(List<String> imagesItem) { this.imagesItem = imagesItem; }
	public String getPrice() { return price; }
	public void setPrice(String price) { this.price = price; }
	public String getDiscountPrice() { return discountPrice; }
	public void setDiscountPrice(String discountPrice) { this.discountPrice = discountPrice; }
	public String getPageCode() { return pageCode; }
	public void setPageCode(String pageCode) { this.pageCode = pageCode; }
	public String getLikeCount() { return likeCount; }
	public void setLikeCount(String likeCount) { this.likeCount = likeCount; }
	public String getLiked() { return liked; }
	public void setLiked(String liked) { this.liked = liked; }
	public String getIsGift() { return isGift; }
	public void setIsGift(String isGift) { this.isGift = isGift; }
	public int getIsMyself() { return isMyself; }
	public void setIsMyself(int isMyself) { this.isMyself = isMyself; }
	public int getIsOverSearsGoods() { return isOverSearsGoods; }
	public void setIsOverSearsGoods(int isOverSearsGoods) { this.isOverSearsGoods = isOverSearsGoods; }
	public String getSellingPoints() { return sellingPoints; }
	public void setSellingPoints(String sellingPoints) { this.sellingPoints = sellingPoints; }
	public String getShippingStr() { return shippingStr; }
	public void setShippingStr(String shippingStr) { this.shippingStr = shippingStr; }
	public String getWxxcxUrl() { return wxxcxUrl; }
	public void setWxxcxUrl(String wxxcxUrl) { this.wxxcxUrl = wxxcxUrl; }
	public String getSaleBy() { return saleBy; }
	public void setSaleBy(String saleBy) { this.saleBy = saleBy; }
	public String getRecReason() { return recReason; }
	public void setRecReason(String recReason) { this.recReason = recReason; }
	public int getAbleBuy() { return ableBuy; }
	public void setAbleBuy(int ableBuy) { this.ableBuy = ableBuy; }
	public String getAbleBuyNote() { return ableBuyNote; }
	public void setAbleBuyNote(String ableBuyNote) { this.ableBuyNote = ableBuyNote; }
	public String getOwnerId() { return ownerId; }
	public void setOwnerId(String ownerId) { this.ownerId = ownerId; }
	public String getOwnerName() { return ownerName; }
	public void setOwnerName(String ownerName) { this.ownerName = ownerName; }
	public String getOwnerImage() { return ownerImage; }
	public void setOwnerImage(String ownerImage) { this.ownerImage = ownerImage; }
	public String getIsDaren() { return isDaren; }
	public void setIsDaren(String isDaren) { this.isDaren = isDaren; }
	public String getBrandInfo() { return brandInfo; }
	public void setBrandInfo(String brandInfo) { this.brandInfo = brandInfo; }
	public BrandItem getBrandItem() { return brandItem; }
	public void setBrandItem(BrandItem brandItem) { this.brandItem = brandItem; }
	public GoodGuide getGoodGuide() { return goodGuide; }
	public void setGoodGuide(GoodGuide goodGuide) { this.goodGuide = goodGuide; }
	public Inform getInform() { return inform; }
	public void setInform(Inform inform) { this.inform = inform; }
	public GoodShipRule getGoodShipRule() { return goodShipRule; }
	public void setGoodShipRule(GoodShipRule goodShipRule) { this.goodShipRule = goodShipRule; }
	public PromotionInfo getPromotionInfo() { return promotionInfo; }
	public void setPromotionInfo(PromotionInfo promotionInfo) { this.promotionInfo = promotionInfo; }
	public String getPromotionNote() { return promotionNote; }
	public void setPromotionNote(String promotionNote) { this.promotionNote = promotionNote; }
	public String getPromotionImgurl() { return promotionImgurl; }
	public void setPromotionImgurl(String promotionImgurl) { this.promotionImgurl = promotionImgurl; }
	public String getPromotionEndTime() { return promotionEndTime; }
	public void setPromotionEndTime(String promotionEndTime) { this.promotionEndTime = promotionEndTime; }
	public String getPromotionListId() { return promotionListId; }
	public void setPromotionListId(String promotionListId) { this.promotionListId = promotionListId; }
	public List<PromotionLabel> getPromotionLabelList() { return promotionLabelList; }
	public void setPromotionLabelList(List<PromotionLabel> promotionLabelList) { this.promotionLabelList = promotionLabelList; }
	public SecondInfo getSecondInfo() { return secondInfo; }
	public void setSecondInfo(SecondInfo secondInfo) { this.secondInfo = secondInfo; }
	public List<RedEnvelope> getRedEnvelopes() { return redEnvelopes; }
	public void setRedEnvelopes(List<RedEnvelope> redEnvelopes) { this.redEnvelopes = redEnvelopes; }
	public List<GoodsInfo> getGoodsInfos() { return goodsInfos; }
	public void setGoodsInfos(List<GoodsInfo> goodsInfos) { this.goodsInfos = goodsInfos; }
	public List<Sku> getSkuInfoList() { return skuInfoList; }
	public void setSkuInfoList(List<Sku> skuInfoList) { this.skuInfoList = skuInfoList; }
	public List<SkuInv> getSkuInvList() { return skuInvList; }
	public void setSkuInvList(List<SkuInv> skuInvList) { this.skuInvList = skuInvList; }
	public String getGoodsEvaluateJson() { return goodsEvaluateJson; }
	public void setGoodsEvaluateJson(String goodsEvaluateJson) { this.goodsEvaluateJson = goodsEvaluateJson; }
	public GoodEvaluateModel getGoodEvaluateModel() { return goodEvaluateModel; }
	public void setGoodEvaluateModel(GoodEvaluateModel goodEvaluateModel) { this.goodEvaluateModel = goodEvaluateModel; }

	/**
	 * Static nested, so it holds no reference to an enclosing Good and can be built and serialized
	 * on its own; title and content stay null until set.
	 */
	public static class GoodGuide implements Serializable {
		private String title;
		private String content;

		public String getTitle() { return title; }
		public void setTitle(String title) { this.title = title; }
		public String getContent() { return content; }
		public void setContent(String content) { this.content = content; }
	}

	/**
	 * Also static nested and independent of any Good instance, holding a single content string.
	 */
	public static class Inform implements Serializable {
		private String content;

		public String getContent() { return content; }
		public void setContent(String content) { this.content = content; }
	}
}

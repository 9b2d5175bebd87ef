/*
 * A Serializable page model that groups a red envelope, a list of ShopGood items, a banner with
 * its go type and content, and a topic URL.
 */
package com.velbelio.model;

import java.io.Serializable;
import java.util.List;

public class BonusCenter implements Serializable {
	/**
	 * showType and bannerUrlGoType are raw ints, and nothing here limits their range.
	 */
	private int showType;
	private String redEnvelopeId;
	private RedEnvelope redInfo;
	/**
	 * The list is stored as given, so setGoodsList(null) makes getGoodsList return null.
	 */
	private List<ShopGood> goodsList;
	private String bannerUrl;
	private int bannerUrlGoType;
	/**
	 * Kept as text, whatever bannerUrlGoType says.
	 */
	private String bannerUrlGoContent;
	private String topicUrl;

	public int getShowType() { return showType; }
	public void setShowType(int showType) { this.showType = showType; }
	public String getRedEnvelopeId() { return redEnvelopeId; }
	public void setRedEnvelopeId(String redEnvelopeId) { this.redEnvelopeId = redEnvelopeId; }
	public RedEnvelope getRedInfo() { return redInfo; }
	public void setRedInfo(RedEnvelope redInfo) { this.redInfo = redInfo; }
	public List<ShopGood> getGoodsList() { return goodsList; }
	public void setGoodsList(List<ShopGood> goodsList) { this.goodsList = goodsList; }
	public String getBannerUrl() { return bannerUrl; }
	public void setBannerUrl(String bannerUrl) { this.bannerUrl = bannerUrl; }
	public int getBannerUrlGoType() { return bannerUrlGoType; }
	public void setBannerUrlGoType(int bannerUrlGoType) { this.bannerUrlGoType = bannerUrlGoType; }
	public String getBannerUrlGoContent() { return bannerUrlGoContent; }
	public void setBannerUrlGoContent(String bannerUrlGoContent) { this.bannerUrlGoContent = bannerUrlGoContent; }
	public String getTopicUrl() { return topicUrl; }
	public void setTopicUrl(String topicUrl) { this.topicUrl = topicUrl; }
}

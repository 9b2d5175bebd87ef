/*
 * Describes one shop category: its id, name and code, several image strings, and content and topic
 * fields kept alongside. Categories nest through second, so one object can carry a whole tree.
 * Every field is optional: strings stay null and topicType stays 0 until set, and the class only
 * stores what it is given.
 */
package com.velbelio.model;

import java.io.Serializable;
import java.util.List;

public class ShopCategory implements Serializable {
	private String catId;
	private String catName;
	private String catCode;
	private String newCoverImg;
	private String bannerImg;
	private String secondCategoryImg;
	private String imagePigment;
	/**
	 * A list of groups, where each group is itself a list of ShopCategory. Those entries have
	 * their own second field, so nesting goes as deep as the data does. It is null until set, and
	 * serializing a category writes the whole tree below it.
	 */
	private List<List<ShopCategory>> second;
	private String contentType;
	private String contentId;
	private String topicName;
	private String topicUrl;
	private String topicAndroidUrl;
	/**
	 * The only int in the class, so when missing it defaults to 0 rather than null.
	 */
	private int topicType;

	public String getCatId() { return catId; }
	public void setCatId(String catId) { this.catId = catId; }
	public String getCatName() { return catName; }
	public void setCatName(String catName) { this.catName = catName; }
	public String getCatCode() { return catCode; }
	public void setCatCode(String catCode) { this.catCode = catCode; }
	public String getNewCoverImg() { return newCoverImg; }
	public void setNewCoverImg(String newCoverImg) { this.newCoverImg = newCoverImg; }
	public String getBannerImg() { return bannerImg; }
	public void setBannerImg(String bannerImg) { this.bannerImg = bannerImg; }
	public String getSecondCategoryImg() { return secondCategoryImg; }
	public void setSecondCategoryImg(String secondCategoryImg) { this.secondCategoryImg = secondCategoryImg; }
	public String getImagePigment() { return imagePigment; }
	public void setImagePigment(String imagePigment) { this.imagePigment = imagePigment; }
	public List<List<ShopCategory>> getSecond() { return second; }
	public void setSecond(List<List<ShopCategory>> second) { this.second = second; }
	public String getContentType() { return contentType; }
	public void setContentType(String contentType) { this.contentType = contentType; }
	public String getContentId() { return contentId; }
	public void setContentId(String contentId) { this.contentId = contentId; }
	public String getTopicName() { return topicName; }
	public void setTopicName(String topicName) { this.topicName = topicName; }
	public String getTopicUrl() { return topicUrl; }
	public void setTopicUrl(String topicUrl) { this.topicUrl = topicUrl; }
	public String getTopicAndroidUrl() { return topicAndroidUrl; }
	public void setTopicAndroidUrl(String topicAndroidUrl) { this.topicAndroidUrl = topicAndroidUrl; }
	public int getTopicType() { return topicType; }
	public void setTopicType(int topicType) { this.topicType = topicType; }
}

/*
 * Describes one home-page block, read by Gson from snake_case keys into String fields plus an int
 * topic type. Next to the parsed data it carries public runtime fields: two long times, a set of
 * TextView and View references, and four int indices. This class neither fills nor reads any of
 * them. None of the string times are converted into the long fields here.
 */
package com.velbelio.model;

import android.view.View;
import android.widget.TextView;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ShopHomeBlockNoGoodListModel implements Serializable{

	@SerializedName("slide_id")
	private String slideId;

	/**
	 * The initializer runs when Gson builds the object through the default constructor, so JSON
	 * without topic_type leaves 1, while "topic_type": 3 gives 3.
	 */
	@SerializedName("topic_type")
	private int topicType = 1;
	
	public int getTopicType() {
		return topicType;
	}

	public void setTopicType(int topicType) {
		this.topicType = topicType;
	}
	
	@SerializedName("content_type")
	private String contentType;
	
	@SerializedName("content_id")
	private String contentId;
	
	@SerializedName("pic_type")
	private String picType;
	
	@SerializedName("promotion_id")
	private String promotionId;
	
	/**
	 * Promotion, second and end times are all kept as raw strings; nothing here parses them or
	 * checks their order.
	 */
	@SerializedName("promotion_start_time")
	private String promotionStartTime;
	
	@SerializedName("promotion_end_time")
	private String promotionEndTime;
	
	@SerializedName("promotion_icon")
	private String promotionIcon;
	
	@SerializedName("pic_url")
	private String picUrl;
	
	@SerializedName("image_pigment")
	private String imagePigment;
	
	@SerializedName("topic_name")
	private String topicName;
	
	@SerializedName("topic_url")
	private String topicUrl;
	
	@SerializedName("topic_android_url")
	private String topicAndroidUrl;
	
	@SerializedName("is_second")
	private String isSecond;
	
	@SerializedName("second_start_time")
	private String secondStartTime;
	
	@SerializedName("second_end_time")
	private String secondEndTime;

	@SerializedName("end_time")
	private String endTime;

	@SerializedName("ad_video_url")
	private String adVideoUrl;
	
	/**
	 * Public and unannotated, so Gson fills them only if the JSON has keys with these exact names;
	 * otherwise they stay 0, and no method here sets them.
	 */
	public long longStartTime;
	public long longEndTime;
	/**
	 * View references held on the model, null until assigned elsewhere; no method in this class
	 * sets, reads or clears them.
	 */
	public TextView mListNameTv;
	public TextView mRemainHourTv;
	public TextView mRemainMinuteTv;
	public TextView mRemainSecondTv;

	public View mWholeRemainView;
	public TextView notStartTv;
	public View notStartVw;
	public View secondEndVw;
	public View secondRemainView;

    /**
     * Plain public ints that start at 0; nothing in this class sets or reads them.
     */
    public int position;
    public int modulePosition;
    public int homeType;
    public int homeId;
	
	public String getSlideId() {
		return slideId;
	}

	public void setSlideId(String slideId) {
		this.slideId = slideId;
	}

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public String getContentId() {
		return contentId;
	}

	public void setContentId(String contentId) {
		this.contentId = contentId;
	}

	public String getPicType() {
		return picType;
	}

	public void setPicType(String picType) {
		this.picType = picType;
	}

	public String getPromotionId() {
		return promotionId;
	}

	public void setPromotionId(String promotionId) {
		this.promotionId = promotionId;
	}

	public String getPromotionStartTime() {
		return promotionStartTime;
	}

	public void setPromotionStartTime(String promotionStartTime) {
		this.promotionStartTime = promotionStartTime;
	}

	public String getPromotionEndTime() {
		return promotionEndTime;
	}

	public void setPromotionEndTime(String promotionEndTime) {
		this.promotionEndTime = promotionEndTime;
	}

	public String getPromotionIcon() {
		return promotionIcon;
	}

	public void setPromotionIcon(String promotionIcon) {
		this.promotionIcon = promotionIcon;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public String getImagePigment() {
		return imagePigment;
	}

	public void setImagePigment(String imagePigment) {
		this.imagePigment = imagePigment;
	}

	public String getTopicName() {
		return topicName;
	}

	public void setTopicName(String topicName) {
		this.topicName = topicName;
	}

	public String getTopicUrl() {
		return topicUrl;
	}

	public void setTopicUrl(String topicUrl) {
		this.topicUrl = topicUrl;
	}

	public String getTopicAndroidUrl() {
		return topicAndroidUrl;
	}

	public void setTopicAndroidUrl(String topicAndroidUrl) {
		this.topicAndroidUrl = topicAndroidUrl;
	}

	public String getIsSecond() {
		return isSecond;
	}

	public void setIsSecond(String isSecond) {
		this.isSecond = isSecond;
	}

	public String getSecondStartTime() {
		return secondStartTime;
	}

	public void setSecondStartTime(String secondStartTime) {
		this.secondStartTime = secondStartTime;
	}

	public String getSecondEndTime() {
		return secondEndTime;
	}

	public void setSecondEndTime(String secondEndTime) {
		this.secondEndTime = secondEndTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getAdVideoUrl() {
		return adVideoUrl;
	}

	public void setAdVideoUrl(String adVideoUrl) {
		this.adVideoUrl = adVideoUrl;
	}
	
}

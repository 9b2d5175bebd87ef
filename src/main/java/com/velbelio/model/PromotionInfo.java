/*
 * Holds one promotion's name, image location, id and two text notes, read by Gson from snake_case
 * keys. It is Serializable with a fixed version id so it can be passed as a serialized object. It
 * only stores values and has no logic.
 */
package com.velbelio.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PromotionInfo implements Serializable {

	/**
	 * Fixed stream version; changing it makes instances serialized under the old value fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = 1L;

	@SerializedName("promotion_name")
	private String promotionName;
	
	@SerializedName("promotion_imgurl")
	private String promotionImgUrl;
	
	@SerializedName("promotion_note_detail")
	private String promotionNoteDetail;
	
	@SerializedName("promotion_id")
	private String promotionId;

	/**
	 * A single String despite the key name, so a JSON array under this key would make Gson parsing
	 * fail.
	 */
	@SerializedName("promotion_note_list")
	private String promotionNoteList;

	public String getPromotionName() {
		return promotionName;
	}

	public void setPromotionName(String promotionName) {
		this.promotionName = promotionName;
	}

	public String getPromotionImgUrl() {
		return promotionImgUrl;
	}

	public void setPromotionImgUrl(String promotionImgUrl) {
		this.promotionImgUrl = promotionImgUrl;
	}

	public String getPromotionNoteDetail() {
		return promotionNoteDetail;
	}

	public void setPromotionNoteDetail(String promotionNoteDetail) {
		this.promotionNoteDetail = promotionNoteDetail;
	}

	public String getPromotionId() {
		return promotionId;
	}

	public void setPromotionId(String promotionId) {
		this.promotionId = promotionId;
	}

	public String getPromotionNoteList() {
		return promotionNoteList;
	}

	public void setPromotionNoteList(String promotionNoteList) {
		this.promotionNoteList = promotionNoteList;
	}
}

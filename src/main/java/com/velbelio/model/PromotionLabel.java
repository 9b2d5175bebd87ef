/*
 * Pairs a promotion label text with its colour, both raw strings read by Gson; the colour is not
 * parsed or checked here, so its format is whatever the JSON sent.
 */
package com.velbelio.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PromotionLabel implements Serializable {
	
	@SerializedName("promotion_label")
	private String promotionLabel;
	
	@SerializedName("promotion_label_color")
	private String promotionLabelColor;

	
	public String getPromotionLabel() {
		return promotionLabel;
	}

	public void setPromotionLabel(String promotionLabel) {
		this.promotionLabel = promotionLabel;
	}

	public String getPromotionLabelColor() {
		return promotionLabelColor;
	}

	public void setPromotionLabelColor(String promotionLabelColor) {
		this.promotionLabelColor = promotionLabelColor;
	}

}

/*
 * Holds four image strings for a user. Only selfImg has a JSONField, taking the key self_img,
 * while tmb, orig and mid bind to JSON keys with exactly those names.
 */
package com.velbelio.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class UserImage implements Serializable {
	private String tmb;
	private String orig;
	@JSONField(name = "self_img")
	private String selfImg;
	private String mid;

	public String getTmb() {
		return tmb;
	}

	public void setTmb(String tmb) {
		this.tmb = tmb;
	}

	public String getOrig() {
		return orig;
	}

	public void setOrig(String orig) {
		this.orig = orig;
	}

	public String getSelfImg() {
		return selfImg;
	}

	public void setSelfImg(String selfImg) {
		this.selfImg = selfImg;
	}

	public String getMid() {
		return mid;
	}

	public void setMid(String mid) {
		this.mid = mid;
	}

}

/*
 * Stores a file's name, location, MD5 value, a usage note and a has-new flag read by Gson. It only
 * holds these values and computes or compares no digest itself.
 */
package com.velbelio.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PublicKeyCheck implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * These two fields have no annotation, so their JSON keys are their own field names.
	 */
	private String filename;
	private String url;
	@SerializedName("md5_value")
	private String md5Value;
	@SerializedName("when_to_use")
	private String whenToUse;
	/**
	 * A missing key leaves false; the getter uses the is-prefix form that bean naming gives to
	 * booleans.
	 */
	@SerializedName("has_new")
	private boolean hasNew;

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getMd5Value() {
		return md5Value;
	}

	public void setMd5Value(String md5Value) {
		this.md5Value = md5Value;
	}

	public String getWhenToUse() {
		return whenToUse;
	}

	public void setWhenToUse(String whenToUse) {
		this.whenToUse = whenToUse;
	}

	public boolean isHasNew() {
		return hasNew;
	}

	public void setHasNew(boolean hasNew) {
		this.hasNew = hasNew;
	}

}

/*
 * Holds timing for goods tied to a timed sale as Gson reads them: a String flag plus start, end
 * and prepare-start times, all raw strings with no parsing or ordering checks.
 */
package com.velbelio.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SecondInfo implements Serializable{
	/**
	 * A String flag rather than a boolean, so a missing key gives null and checks must compare
	 * text.
	 */
	@SerializedName("is_second_goods")
	private String isSecondGoods;

	@SerializedName("start_time")
	private String startTime;

	@SerializedName("end_time")
	private String endTime;

	/**
	 * Read from its own key, separate from startTime, and not compared with it anywhere in this
	 * class.
	 */
	@SerializedName("prepare_start_time")
	private String prepareStartTime;

	public String getPrepareStartTime() {
		return prepareStartTime;
	}

	public void setPrepareStartTime(String prepareStartTime) {
		this.prepareStartTime = prepareStartTime;
	}

	public String getIsSecondGoods() {
		return isSecondGoods;
	}

	public void setIsSecondGoods(String isSecondGoods) {
		this.isSecondGoods = isSecondGoods;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}
}

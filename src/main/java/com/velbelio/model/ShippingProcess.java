/*
 * One tracking step of a shipment: a time text and a context text, both read by Gson as raw
 * strings and not parsed or checked.
 */
package com.velbelio.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ShippingProcess implements Serializable {

	@SerializedName("item_time")
	private String itemTime;
	
	@SerializedName("item_context")
	private String itemContext;

	public String getItemTime() {
		return itemTime;
	}

	public void setItemTime(String itemTime) {
		this.itemTime = itemTime;
	}

	public String getItemContext() {
		return itemContext;
	}

	public void setItemContext(String itemContext) {
		this.itemContext = itemContext;
	}
}

/*
 * Groups a shipment's carrier name and number with a list of tracking steps, read by Gson from
 * snake_case keys plus the unannotated key items.
 */
package com.velbelio.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ShippingInfo implements Serializable {
	
	@SerializedName("shipping_name")
	private String shippingName;
	
	@SerializedName("shipping_sn")
	private String shippingSn;
	
	/**
	 * Null when the key is absent; the getter returns this same list, so changes made through it
	 * change this object.
	 */
	private List<ShippingProcess> items;

	public String getShippingName() {
		return shippingName;
	}

	public void setShippingName(String shippingName) {
		this.shippingName = shippingName;
	}

	public String getShippingSn() {
		return shippingSn;
	}

	public void setShippingSn(String shippingSn) {
		this.shippingSn = shippingSn;
	}

	public List<ShippingProcess> getItems() {
		return items;
	}

	public void setItems(List<ShippingProcess> items) {
		this.items = items;
	}
}

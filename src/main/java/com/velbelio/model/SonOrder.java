/*
 * Holds one part of an order with its own shipping data: a string status, an int shipping status,
 * shipper, tracking number, a ShippingProcess and its OrderGood list.
 */
package com.velbelio.model;

import java.io.Serializable;
import java.util.List;

public class SonOrder implements Serializable {
	/**
	 * status and orderShippingStatus are set independently, and nothing here keeps them in step.
	 */
	private String status;
	private int orderShippingStatus;
	private String shipper;
	private String trackingNumber;
	private ShippingProcess shippingProcess;
	/**
	 * Null until setGoods runs, so code that walks the goods must allow for that.
	 */
	private List<OrderGood> goods;

	public String getStatus() { return status; }
	public void setStatus(String status) { this.status = status; }
	public int getOrderShippingStatus() { return orderShippingStatus; }
	public void setOrderShippingStatus(int orderShippingStatus) { this.orderShippingStatus = orderShippingStatus; }
	public String getShipper() { return shipper; }
	public void setShipper(String shipper) { this.shipper = shipper; }
	public String getTrackingNumber() { return trackingNumber; }
	public void setTrackingNumber(String trackingNumber) { this.trackingNumber = trackingNumber; }
	public ShippingProcess getShippingProcess() { return shippingProcess; }
	public void setShippingProcess(ShippingProcess shippingProcess) { this.shippingProcess = shippingProcess; }
	public List<OrderGood> getGoods() { return goods; }
	public void setGoods(List<OrderGood> goods) { this.goods = goods; }
}

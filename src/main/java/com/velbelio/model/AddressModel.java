/*
 * A Serializable delivery address holding the consignee, a phone number and the region split into
 * province, city and district, all as plain strings with no validation.
 */
package com.velbelio.model;

import java.io.Serializable;

public class AddressModel implements Serializable {
	private String addressId;
	private String consignee;
	/**
	 * Kept as given; nothing here checks its form, unlike the phone pages, which call
	 * AppUtils.containsMatch.
	 */
	private String mobile;
	private String province;
	private String city;
	private String district;
	private String address;
	/**
	 * The default flag is stored as a string, so callers compare its text rather than a boolean.
	 */
	private String isDefault;

	public String getAddressId() { return addressId; }
	public void setAddressId(String addressId) { this.addressId = addressId; }
	public String getConsignee() { return consignee; }
	public void setConsignee(String consignee) { this.consignee = consignee; }
	public String getMobile() { return mobile; }
	public void setMobile(String mobile) { this.mobile = mobile; }
	public String getProvince() { return province; }
	public void setProvince(String province) { this.province = province; }
	public String getCity() { return city; }
	public void setCity(String city) { this.city = city; }
	public String getDistrict() { return district; }
	public void setDistrict(String district) { this.district = district; }
	public String getAddress() { return address; }
	public void setAddress(String address) { this.address = address; }
	public String getIsDefault() { return isDefault; }
	public void setIsDefault(String isDefault) { this.isDefault = isDefault; }
}

/*
 * Holds one identity record: an int id, a real name, an ID number, two image strings and an int
 * default marker, with no checks on any value.
 */
package com.velbelio.model;

import java.io.Serializable;

public class IdentifyModel implements Serializable {
	private int id;
	private String realName;
	/**
	 * The field and its accessors keep the name ID_number, so bean introspection reports the
	 * property as ID_number because the first two letters are capitals.
	 */
	private String ID_number;
	private String idFgUrl;
	private String idBgUrl;
	/**
	 * isDefault is a primitive int, so a new instance reads 0 until it is set.
	 */
	private int isDefault;

	public int getId() { return id; }
	public void setId(int id) { this.id = id; }
	public String getRealName() { return realName; }
	public void setRealName(String realName) { this.realName = realName; }
	public String getID_number() { return ID_number; }
	public void setID_number(String ID_number) { this.ID_number = ID_number; }
	public String getIdFgUrl() { return idFgUrl; }
	public void setIdFgUrl(String idFgUrl) { this.idFgUrl = idFgUrl; }
	public String getIdBgUrl() { return idBgUrl; }
	public void setIdBgUrl(String idBgUrl) { this.idBgUrl = idBgUrl; }
	public int getIsDefault() { return isDefault; }
	public void setIsDefault(int isDefault) { this.isDefault = isDefault; }
}

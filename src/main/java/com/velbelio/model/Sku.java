/*
 * One type of product option, with an id, a name, an int isColor and the SkuAttr values of that
 * type.
 */
package com.velbelio.model;

import java.io.Serializable;
import java.util.List;

public class Sku implements Serializable {
	private String typeId;
	private String typeName;
	/**
	 * An int rather than a boolean, so any value can be stored; it is 0 until set.
	 */
	private int isColor;
	private List<SkuAttr> attrList;

	public String getTypeId() { return typeId; }
	public void setTypeId(String typeId) { this.typeId = typeId; }
	public String getTypeName() { return typeName; }
	public void setTypeName(String typeName) { this.typeName = typeName; }
	public int getIsColor() { return isColor; }
	public void setIsColor(int isColor) { this.isColor = isColor; }
	public List<SkuAttr> getAttrList() { return attrList; }
	public void setAttrList(List<SkuAttr> attrList) { this.attrList = attrList; }
}

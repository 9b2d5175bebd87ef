/*
 * One value inside a Sku's attrList: an id, a display name and an image path, all strings that
 * stay null until set.
 */
package com.velbelio.model;

import java.io.Serializable;

public class SkuAttr implements Serializable {
	private String attrId;
	private String attrName;
	private String imgPath;

	public String getAttrId() { return attrId; }
	public void setAttrId(String attrId) { this.attrId = attrId; }
	public String getAttrName() { return attrName; }
	public void setAttrName(String attrName) { this.attrName = attrName; }
	public String getImgPath() { return imgPath; }
	public void setImgPath(String imgPath) { this.imgPath = imgPath; }
}

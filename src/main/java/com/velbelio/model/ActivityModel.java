/*
 * A Serializable pair of an owner and a goods item, each kept as an id and an image string, with
 * plain accessors and no checks.
 */
package com.velbelio.model;

import java.io.Serializable;

public class ActivityModel implements Serializable {
	private String ownerId;
	private String ownerImage;
	private String goodsId;
	private String goodsImage;

	public String getOwnerId() { return ownerId; }
	public void setOwnerId(String ownerId) { this.ownerId = ownerId; }
	public String getOwnerImage() { return ownerImage; }
	public void setOwnerImage(String ownerImage) { this.ownerImage = ownerImage; }
	public String getGoodsId() { return goodsId; }
	public void setGoodsId(String goodsId) { this.goodsId = goodsId; }
	public String getGoodsImage() { return goodsImage; }
	public void setGoodsImage(String goodsImage) { this.goodsImage = goodsImage; }
}

/*
 * Carries one zone as the server sends it, with fastjson mapping list_id, column_name, img_url and
 * goods_list onto the fields. ShopZoneItemInfo holds the same kinds of data (a list id, goods and
 * an image string) in row form.
 */
package com.velbelio.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.List;

//魅商City分区实体
public class ShopZoneTempItemInfo implements Serializable {
	@JSONField(name="list_id")
	private int listId;
	@JSONField(name="column_name")
	private String columnName;
	@JSONField(name="img_url")
	private String imgUrl;
	/**
	 * goodList stays null when the goods_list key is missing, so callers must check it before
	 * iterating.
	 */
	@JSONField(name="goods_list")
	private List<ShopGood> goodList;
	
	public int getListId() {
		return listId;
	}
	
	public void setListId(int listId) {
		this.listId = listId;
	}
	
	public String getColumnName() {
		return columnName;
	}
	
	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}
	
	public List<ShopGood> getGoodList() {
		return goodList;
	}
	
	public void setGoodList(List<ShopGood> goodList) {
		this.goodList = goodList;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}


}

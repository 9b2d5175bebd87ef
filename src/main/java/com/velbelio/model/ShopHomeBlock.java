/*
 * One block of the shop home page, identified by homeId, homeType and menuId, with titles, an
 * image, topic links and the goods or non-goods entries it lists. Data fields are private behind
 * accessors, while modulePosition and srcShopHomeBlock are public and assigned directly.
 */
package com.velbelio.model;

import java.io.Serializable;
import java.util.List;

public class ShopHomeBlock implements Serializable {
	private int homeId;
	private int homeType;
	private int menuId;
	private String catCode;
	private String listId;
	private String listName;
	private String listNameTwo;
	private String contentImg;
	private String topicId;
	private String topicUrl;
	/**
	 * Kept as a String, unlike the two typed lists below; nothing in this class converts between
	 * it and them.
	 */
	private String list;
	/**
	 * Separate from shopGoodList. The class requires neither list to be set, so both can be null.
	 */
	private List<ShopHomeBlockNoGoodListModel> noGoodModelList;
	private List<ShopGood> shopGoodList;
	public int modulePosition;
	/**
	 * Points to another block. When this block is serialized the referenced one is written too,
	 * and Java serialization copes with a block that points back to itself.
	 */
	public ShopHomeBlock srcShopHomeBlock;

	public int getHomeId() { return homeId; }
	public void setHomeId(int homeId) { this.homeId = homeId; }
	public int getHomeType() { return homeType; }
	public void setHomeType(int homeType) { this.homeType = homeType; }
	public int getMenuId() { return menuId; }
	public void setMenuId(int menuId) { this.menuId = menuId; }
	public String getCatCode() { return catCode; }
	public void setCatCode(String catCode) { this.catCode = catCode; }
	public String getListId() { return listId; }
	public void setListId(String listId) { this.listId = listId; }
	public String getListName() { return listName; }
	public void setListName(String listName) { this.listName = listName; }
	public String getListNameTwo() { return listNameTwo; }
	public void setListNameTwo(String listNameTwo) { this.listNameTwo = listNameTwo; }
	public String getContentImg() { return contentImg; }
	public void setContentImg(String contentImg) { this.contentImg = contentImg; }
	public String getTopicId() { return topicId; }
	public void setTopicId(String topicId) { this.topicId = topicId; }
	public String getTopicUrl() { return topicUrl; }
	public void setTopicUrl(String topicUrl) { this.topicUrl = topicUrl; }
	public String getList() { return list; }
	public void setList(String list) { this.list = list; }
	public List<ShopHomeBlockNoGoodListModel> getNoGoodModelList() { return noGoodModelList; }
	public void setNoGoodModelList(List<ShopHomeBlockNoGoodListModel> noGoodModelList) { this.noGoodModelList = noGoodModelList; }
	public List<ShopGood> getShopGoodList() { return shopGoodList; }
	public void setShopGoodList(List<ShopGood> shopGoodList) { this.shopGoodList = shopGoodList; }
}

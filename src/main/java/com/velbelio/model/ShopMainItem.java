/*
 * Describes one block of the shop home page as parsed by fastjson. slide_id, home_id, home_type
 * and order_num come from snake_case keys. one to four, list and toolsList have no JSONField, so
 * they bind to JSON keys spelled exactly like the field names. Every nested entry is a
 * ShopHomeBlockNoGoodListModel, so a block can hold up to four fixed slots plus two open-ended
 * lists. Nothing here checks which members are filled, so any of them may be null.
 */
package com.velbelio.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.List;

//魅商城首页实体
public class ShopMainItem implements Serializable {
	@JSONField(name="slide_id")
	private int slideId;
	@JSONField(name="home_id")
	private String homeId;
	@JSONField(name="home_type")
	private String homeType;
	/**
	 * order_num arrives as a string, not an int, so sorting blocks by it needs an explicit parse;
	 * compared as text, "10" sorts before "9".
	 */
	@JSONField(name="order_num")
	private String orderNum;
	private ShopHomeBlockNoGoodListModel one;
	private ShopHomeBlockNoGoodListModel two;
	private ShopHomeBlockNoGoodListModel three;
	private ShopHomeBlockNoGoodListModel four;

	/**
	 * Both lists stay null rather than empty when their keys are missing from the JSON, so check
	 * for null before iterating them.
	 */
	private List<ShopHomeBlockNoGoodListModel> list;
	private List<ShopHomeBlockNoGoodListModel> toolsList;

	public List<ShopHomeBlockNoGoodListModel> getList() {
		return list;
	}

	public void setList(List<ShopHomeBlockNoGoodListModel> list) {
		this.list = list;
	}

	public int getSlideId() {
		return slideId;
	}

	public void setSlideId(int slideId) {
		this.slideId = slideId;
	}

	public String getHomeId() {
		return homeId;
	}

	public void setHomeId(String homeId) {
		this.homeId = homeId;
	}

	public String getHomeType() {
		return homeType;
	}

	public void setHomeType(String homeType) {
		this.homeType = homeType;
	}

	public String getOrderNum() {
		return orderNum;
	}

	public void setOrderNum(String orderNum) {
		this.orderNum = orderNum;
	}

	public ShopHomeBlockNoGoodListModel getOne() {
		return one;
	}

	public void setOne(ShopHomeBlockNoGoodListModel one) {
		this.one = one;
	}

	public ShopHomeBlockNoGoodListModel getTwo() {
		return two;
	}

	public void setTwo(ShopHomeBlockNoGoodListModel two) {
		this.two = two;
	}

	public ShopHomeBlockNoGoodListModel getThree() {
		return three;
	}

	public void setThree(ShopHomeBlockNoGoodListModel three) {
		this.three = three;
	}

	public ShopHomeBlockNoGoodListModel getFour() {
		return four;
	}

	public void setFour(ShopHomeBlockNoGoodListModel four) {
		this.four = four;
	}

	public List<ShopHomeBlockNoGoodListModel> getToolsList() {
		return toolsList;
	}

	public void setToolsList(List<ShopHomeBlockNoGoodListModel> toolsList) {
		this.toolsList = toolsList;
	}
	
}

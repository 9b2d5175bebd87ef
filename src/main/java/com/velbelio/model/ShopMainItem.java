package com.velbelio.model;

import com.a.a.a.b_2;

import java.io.Serializable;
import java.util.List;

//魅商城首页实体
public class ShopMainItem implements Serializable {
	@b_2(b="slide_id")
	private int slideId;
	@b_2(b="home_id")
	private String homeId;
	@b_2(b="home_type")
	private String homeType;
	@b_2(b="order_num")
	private String orderNum;
	/**
	 * The four slots are separate fields, not a list. Callers must read each one and null-check it
	 * on its own.
	 */
	private ShopMainChildItem one;
	private ShopMainChildItem two;
	private ShopMainChildItem three;
	private ShopMainChildItem four;

	/**
	 * The lists start out null, not empty. Check for null before iterating.
	 */
	private List<ShopMainSlideItem> list;
	private List<ShopMainToolItem> toolsList;

	public List<ShopMainSlideItem> getList() {
		return list;
	}

	public void setList(List<ShopMainSlideItem> list) {
		this.list = list;
	}

	/**
	 * slideId is an int, while homeId and orderNum are Strings. Compare them with matching types.
	 */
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

	public ShopMainChildItem getOne() {
		return one;
	}

	public void setOne(ShopMainChildItem one) {
		this.one = one;
	}

	public ShopMainChildItem getTwo() {
		return two;
	}

	public void setTwo(ShopMainChildItem two) {
		this.two = two;
	}

	public ShopMainChildItem getThree() {
		return three;
	}

	public void setThree(ShopMainChildItem three) {
		this.three = three;
	}

	public ShopMainChildItem getFour() {
		return four;
	}

	public void setFour(ShopMainChildItem four) {
		this.four = four;
	}

	public List<ShopMainToolItem> getToolsList() {
		return toolsList;
	}

	public void setToolsList(List<ShopMainToolItem> toolsList) {
		this.toolsList = toolsList;
	}
	
}

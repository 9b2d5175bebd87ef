package com.velbelio.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Model for one list cell: a group of goods shown together, or a banner.
 */
public class ShopGoodPair implements Serializable {

	/**
	 * Starts empty, never null; getGood throws IndexOutOfBoundsException for a position outside 0
	 * to getGoodCount()-1.
	 */
	List<ShopGood> mShopGoodList = new ArrayList<ShopGood>();
	
	public boolean isBanner;
	public String bannerText;
	
	/**
	 * Appends rather than replaces, so calling it twice doubles the goods.
	 */
	public void addGoodPair(List<ShopGood> goods) {
		mShopGoodList.addAll(goods);
	}
	
	public void addGood(ShopGood good) {
		mShopGoodList.add(good);
	}
	
	public ShopGood getGood(int position) {
		return mShopGoodList.get(position);
	}
	
	public int getGoodCount() {
		return mShopGoodList.size();
	}
}

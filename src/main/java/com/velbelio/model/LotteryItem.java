/*
 * Holds one lottery entry: ids, a name, a cover image, prize text and price, a start time, a
 * participation string, and a list of nested User entries carrying a name and a phone string.
 * Everything is stored as set, with no checks.
 */
package com.velbelio.model;

import java.io.Serializable;
import java.util.List;

public class LotteryItem implements Serializable {
	private int id;
	/**
	 * goodsId is an int here but a String in Good, so moving between the two needs
	 * Integer.parseInt or String.valueOf; parseInt throws NumberFormatException on non-numeric
	 * text.
	 */
	private int goodsId;
	private String name;
	private String coverImg;
	private String prizesIntro;
	private String prizesPrice;
	private String startTime;
	private String peopleTimes;
	/**
	 * Inside this class the simple name User resolves to the nested LotteryItem.User, not to any
	 * other User type in the package.
	 */
	private List<User> users;

	public int getId() { return id; }
	public void setId(int id) { this.id = id; }
	public int getGoodsId() { return goodsId; }
	public void setGoodsId(int goodsId) { this.goodsId = goodsId; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getCoverImg() { return coverImg; }
	public void setCoverImg(String coverImg) { this.coverImg = coverImg; }
	public String getPrizesIntro() { return prizesIntro; }
	public void setPrizesIntro(String prizesIntro) { this.prizesIntro = prizesIntro; }
	public String getPrizesPrice() { return prizesPrice; }
	public void setPrizesPrice(String prizesPrice) { this.prizesPrice = prizesPrice; }
	public String getStartTime() { return startTime; }
	public void setStartTime(String startTime) { this.startTime = startTime; }
	public String getPeopleTimes() { return peopleTimes; }
	public void setPeopleTimes(String peopleTimes) { this.peopleTimes = peopleTimes; }
	public List<User> getUsers() { return users; }
	public void setUsers(List<User> users) { this.users = users; }

	/**
	 * Static nested with only two String fields, so it can be created and serialized without a
	 * LotteryItem.
	 */
	public static class User implements Serializable {
		private String userName;
		private String mobilePhone;

		public String getUserName() { return userName; }
		public void setUserName(String userName) { this.userName = userName; }
		public String getMobilePhone() { return mobilePhone; }
		public void setMobilePhone(String mobilePhone) { this.mobilePhone = mobilePhone; }
	}
}

/*
 * Groups one user profile with that user's goods and a list of further users, using two nested
 * types defined below. Everything is stored as set and the lists are returned by reference.
 */
package com.velbelio.model;

import java.io.Serializable;
import java.util.List;

public class OtherUser implements Serializable {
	/**
	 * User here, in the field and in the users list, resolves to the nested OtherUser.User, not to
	 * any other User type.
	 */
	private User user;
	/**
	 * Inside this class Good resolves to the nested OtherUser.Good with only an id, an image and
	 * saleBy, not to the top-level com.velbelio.model.Good, so these lists cannot hold full Good
	 * objects.
	 */
	private List<Good> goods;
	private List<User> users;

	public User getUser() { return user; }
	public void setUser(User user) { this.user = user; }
	public List<Good> getGoods() { return goods; }
	public void setGoods(List<Good> goods) { this.goods = goods; }
	public List<User> getUsers() { return users; }
	public void setUsers(List<User> users) { this.users = users; }

	public static class Good implements Serializable {
		private String goodsId;
		private String goodsImage;
		private String saleBy;

		public String getGoodsId() { return goodsId; }
		public void setGoodsId(String goodsId) { this.goodsId = goodsId; }
		public String getGoodsImage() { return goodsImage; }
		public void setGoodsImage(String goodsImage) { this.goodsImage = goodsImage; }
		public String getSaleBy() { return saleBy; }
		public void setSaleBy(String saleBy) { this.saleBy = saleBy; }
	}

	/**
	 * Static nested, so it needs no OtherUser instance; its userImage uses the package-level
	 * UserImage type, and isDaren is text as in Daren.
	 */
	public static class User implements Serializable {
		private String userId;
		private String userName;
		private UserImage userImage;
		private String userDesc;
		private String isDaren;

		public String getUserId() { return userId; }
		public void setUserId(String userId) { this.userId = userId; }
		public String getUserName() { return userName; }
		public void setUserName(String userName) { this.userName = userName; }
		public UserImage getUserImage() { return userImage; }
		public void setUserImage(UserImage userImage) { this.userImage = userImage; }
		public String getUserDesc() { return userDesc; }
		public void setUserDesc(String userDesc) { this.userDesc = userDesc; }
		public String getIsDaren() { return isDaren; }
		public void setIsDaren(String isDaren) { this.isDaren = isDaren; }
	}
}

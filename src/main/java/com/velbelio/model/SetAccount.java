/*
 * Bundles a User, a UserImage and a Platform into one Serializable object. Each setter stores the
 * instance it is given rather than a copy, so later changes to that instance show through here.
 */
package com.velbelio.model;

import java.io.Serializable;

public class SetAccount implements Serializable {
	private User userinfo;
	private UserImage userImages;
	private Platform platform;

	public User getUserinfo() { return userinfo; }
	public void setUserinfo(User userinfo) { this.userinfo = userinfo; }
	public UserImage getUserImages() { return userImages; }
	public void setUserImages(UserImage userImages) { this.userImages = userImages; }
	public Platform getPlatform() { return platform; }
	public void setPlatform(Platform platform) { this.platform = platform; }

	/**
	 * Being static and nested, it serializes on its own without an enclosing SetAccount, and User
	 * holds one in its platform field. Each service gets an int that is 0 until set.
	 */
	public static class Platform implements Serializable {
		private int qq;
		private int weixin;
		private int weibo;
		private int douban;

		public int getQq() { return qq; }
		public void setQq(int qq) { this.qq = qq; }
		public int getWeixin() { return weixin; }
		public void setWeixin(int weixin) { this.weixin = weixin; }
		public int getWeibo() { return weibo; }
		public void setWeibo(int weibo) { this.weibo = weibo; }
		public int getDouban() { return douban; }
		public void setDouban(int douban) { this.douban = douban; }
	}
}

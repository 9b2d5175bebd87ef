/*
 * Account data of a signed-in user: ids and names, contact fields, the token, images, a template
 * id and linked platforms. Because the class is Serializable, an instance writes every field,
 * token and sig included, whenever it is serialized.
 */
package com.velbelio.model;

import java.io.Serializable;

public class User implements Serializable {
	private String userId;
	private String userName;
	private String nickname;
	private String profile;
	private String mobile;
	/**
	 * The same UserImage type that SetAccount holds. The two objects keep separate references, so
	 * setting one does not update the other.
	 */
	private UserImage userImages;
	private String userToken;
	private int templateId;
	private String email;
	private long expireId;
	private String sig;
	/**
	 * Uses SetAccount's static nested Platform, so a User can carry it without any SetAccount
	 * instance.
	 */
	private SetAccount.Platform platform;
	/**
	 * A primitive, so it stays false unless setFromThirdLogin(true) is called.
	 */
	private boolean fromThirdLogin;

	public String getUserId() { return userId; }
	public void setUserId(String userId) { this.userId = userId; }
	public String getUserName() { return userName; }
	public void setUserName(String userName) { this.userName = userName; }
	public String getNickname() { return nickname; }
	public void setNickname(String nickname) { this.nickname = nickname; }
	public String getProfile() { return profile; }
	public void setProfile(String profile) { this.profile = profile; }
	public String getMobile() { return mobile; }
	public void setMobile(String mobile) { this.mobile = mobile; }
	public UserImage getUserImages() { return userImages; }
	public void setUserImages(UserImage userImages) { this.userImages = userImages; }
	public String getUserToken() { return userToken; }
	public void setUserToken(String userToken) { this.userToken = userToken; }
	public int getTemplateId() { return templateId; }
	public void setTemplateId(int templateId) { this.templateId = templateId; }
	public String getEmail() { return email; }
	public void setEmail(String email) { this.email = email; }
	public void setExpireId(long expireId) { this.expireId = expireId; }
	public void setSig(String sig) { this.sig = sig; }
	public void setPlatform(SetAccount.Platform platform) { this.platform = platform; }
	public void setFromThirdLogin(boolean fromThirdLogin) { this.fromThirdLogin = fromThirdLogin; }
}

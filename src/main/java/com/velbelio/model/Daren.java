/*
 * Describes a user profile with an id, a login name, a display name, an image object and two more
 * strings, all null until set.
 */
package com.velbelio.model;

import java.io.Serializable;

public class Daren implements Serializable {
	private String uid;
	private String username;
	private String nickname;
	private UserImage userImages;
	/**
	 * isDaren is a String rather than a boolean, so callers must compare its text instead of
	 * testing it as a flag.
	 */
	private String isDaren;
	private String duty;

	public String getUid() { return uid; }
	public void setUid(String uid) { this.uid = uid; }
	public String getUsername() { return username; }
	public void setUsername(String username) { this.username = username; }
	public String getNickname() { return nickname; }
	public void setNickname(String nickname) { this.nickname = nickname; }
	public UserImage getUserImages() { return userImages; }
	public void setUserImages(UserImage userImages) { this.userImages = userImages; }
	public String getIsDaren() { return isDaren; }
	public void setIsDaren(String isDaren) { this.isDaren = isDaren; }
	public String getDuty() { return duty; }
	public void setDuty(String duty) { this.duty = duty; }
}

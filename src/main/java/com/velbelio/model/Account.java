/*
 * A plain Serializable holder of a user's profile fields, with getters, setters and no checks, so
 * it can be carried in a Bundle or Intent extra.
 */
package com.velbelio.model;

import java.io.Serializable;

public class Account implements Serializable {
	private String id;
	private String username;
	private String nickname;
	private String description;
	private String avatar;
	private String email;
	/**
	 * Any int is kept here; ColorManager.setTemplate_id maps values outside 0 to 4 to 0 if it is
	 * given one.
	 */
	private int templateId;
	private SetAccount.Platform platform;

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getUsername() { return username; }
	public void setUsername(String username) { this.username = username; }
	public String getNickname() { return nickname; }
	public void setNickname(String nickname) { this.nickname = nickname; }
	public String getDescription() { return description; }
	public void setDescription(String description) { this.description = description; }
	public String getAvatar() { return avatar; }
	public void setAvatar(String avatar) { this.avatar = avatar; }
	public String getEmail() { return email; }
	public void setEmail(String email) { this.email = email; }
	public int getTemplateId() { return templateId; }
	public void setTemplateId(int templateId) { this.templateId = templateId; }
	public SetAccount.Platform getPlatform() { return platform; }
	public void setPlatform(SetAccount.Platform platform) { this.platform = platform; }
}

/*
 * Holds one message that links a user to a goods item, all as Strings. It resembles CommentNewMode
 * but names the user id uid and the time createTime, and it has no message text. The two classes
 * are not interchangeable, and mapping between them by property name drops or misses those fields.
 */
package com.velbelio.model;

import java.io.Serializable;

public class Message implements Serializable {
	private String uid;
	private String user_name;
	private String user_image;
	private String goods_id;
	private String goods_image;
	private String createTime;

	public String getUid() { return uid; }
	public void setUid(String uid) { this.uid = uid; }
	public String getUser_name() { return user_name; }
	public void setUser_name(String user_name) { this.user_name = user_name; }
	public String getUser_image() { return user_image; }
	public void setUser_image(String user_image) { this.user_image = user_image; }
	public String getGoods_id() { return goods_id; }
	public void setGoods_id(String goods_id) { this.goods_id = goods_id; }
	public String getGoods_image() { return goods_image; }
	public void setGoods_image(String goods_image) { this.goods_image = goods_image; }
	public String getCreateTime() { return createTime; }
	public void setCreateTime(String createTime) { this.createTime = createTime; }
}

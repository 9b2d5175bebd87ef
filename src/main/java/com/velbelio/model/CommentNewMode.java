/*
 * Carries a notice that ties a user (id, name, image string) to a goods item (id, image string),
 * with a message and a creation time, all held as Strings. The fields keep their snake_case names
 * and the getters and setters follow them. Bean-style mapping keyed on property names therefore
 * sees keys such as user_id and create_time, underscores included.
 */
package com.velbelio.model;

import java.io.Serializable;

public class CommentNewMode implements Serializable {
	private String user_id;
	private String user_name;
	private String user_image;
	private String goods_id;
	private String goods_image;
	private String msg;
	private String create_time;

	public String getUser_id() { return user_id; }
	public void setUser_id(String user_id) { this.user_id = user_id; }
	public String getUser_name() { return user_name; }
	public void setUser_name(String user_name) { this.user_name = user_name; }
	public String getUser_image() { return user_image; }
	public void setUser_image(String user_image) { this.user_image = user_image; }
	public String getGoods_id() { return goods_id; }
	public void setGoods_id(String goods_id) { this.goods_id = goods_id; }
	public String getGoods_image() { return goods_image; }
	public void setGoods_image(String goods_image) { this.goods_image = goods_image; }
	public String getMsg() { return msg; }
	public void setMsg(String msg) { this.msg = msg; }
	public String getCreate_time() { return create_time; }
	public void setCreate_time(String create_time) { this.create_time = create_time; }
}

/*
 * A Serializable comment entry holding the author's id, name and image, the id and name of a
 * parent user, the message text and a java.util.Date for its creation time.
 */
package com.velbelio.model;

import java.io.Serializable;
import java.util.Date;

public class Comment implements Serializable {
	private String commentId;
	private String userId;
	private String userName;
	private String userImage;
	/**
	 * parentUid is an int while userId is a string, so comparing the two needs a conversion.
	 */
	private int parentUid;
	private String parentUserName;
	private String msg;
	private Date createTime;

	public String getCommentId() { return commentId; }
	public void setCommentId(String commentId) { this.commentId = commentId; }
	public String getUserId() { return userId; }
	public void setUserId(String userId) { this.userId = userId; }
	public String getUserName() { return userName; }
	public void setUserName(String userName) { this.userName = userName; }
	public String getUserImage() { return userImage; }
	public void setUserImage(String userImage) { this.userImage = userImage; }
	public int getParentUid() { return parentUid; }
	public void setParentUid(int parentUid) { this.parentUid = parentUid; }
	public String getParentUserName() { return parentUserName; }
	public void setParentUserName(String parentUserName) { this.parentUserName = parentUserName; }
	public String getMsg() { return msg; }
	public void setMsg(String msg) { this.msg = msg; }
	public Date getCreateTime() { return createTime; }
	public void setCreateTime(Date createTime) { this.createTime = createTime; }
}

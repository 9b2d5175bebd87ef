/*
 * Holds one comment entry as a plain Serializable bean: an int id, the author's id, nickname and
 * head image, a time string, the text, and reply data. Every accessor reads or writes its field
 * directly with no checks, so unset fields stay null, or 0 for commentId.
 */
package com.velbelio.model;

import java.io.Serializable;

public class CommentModel implements Serializable {
	private int commentId;
	private String userId;
	private String nickName;
	private UserImage headImg;
	private String addTime;
	private String content;
	/**
	 * reply and replyModel are stored independently, and setting one never changes the other, so
	 * code that fills one must fill or check the other itself.
	 */
	private String reply;
	private ReplyModel replyModel;

	public int getCommentId() { return commentId; }
	public void setCommentId(int commentId) { this.commentId = commentId; }
	public String getUserId() { return userId; }
	public void setUserId(String userId) { this.userId = userId; }
	public String getNickName() { return nickName; }
	public void setNickName(String nickName) { this.nickName = nickName; }
	public UserImage getHeadImg() { return headImg; }
	public void setHeadImg(UserImage headImg) { this.headImg = headImg; }
	public String getAddTime() { return addTime; }
	public void setAddTime(String addTime) { this.addTime = addTime; }
	public String getContent() { return content; }
	public void setContent(String content) { this.content = content; }
	public String getReply() { return reply; }
	public void setReply(String reply) { this.reply = reply; }
	public ReplyModel getReplyModel() { return replyModel; }
	public void setReplyModel(ReplyModel replyModel) { this.replyModel = replyModel; }
}

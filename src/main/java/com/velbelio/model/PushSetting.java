/*
 * Holds one int per kind of push notification, each behind a plain getter and setter. Nothing here
 * checks or limits the values, and a field never set reads as 0. Because the class is
 * Serializable, the whole object can be passed as a single Intent extra or Bundle value.
 */
package com.velbelio.model;

import java.io.Serializable;

public class PushSetting implements Serializable {
	private int activity;
	private int like;
	private int follow;
	private int comment;
	private int message;
	private int other;
	private int topic;

	public int getActivity() { return activity; }
	public void setActivity(int activity) { this.activity = activity; }
	public int getLike() { return like; }
	public void setLike(int like) { this.like = like; }
	public int getFollow() { return follow; }
	public void setFollow(int follow) { this.follow = follow; }
	public int getComment() { return comment; }
	public void setComment(int comment) { this.comment = comment; }
	public int getMessage() { return message; }
	public void setMessage(int message) { this.message = message; }
	public int getOther() { return other; }
	public void setOther(int other) { this.other = other; }
	public int getTopic() { return topic; }
	public void setTopic(int topic) { this.topic = topic; }
}

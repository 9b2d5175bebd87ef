/*
 * Plain mutable holder of four int settings with getters and setters; nothing is validated or
 * given a default, so each value reads 0 until its setter is called.
 */
package com.velbelio.model;

public class NotificationSetting {
	private int newmsgs;
	private int followed;
	private int likedgoods;
	private int commentgoods;

	public int getNewmsgs() {
		return newmsgs;
	}

	public void setNewmsgs(int newmsgs) {
		this.newmsgs = newmsgs;
	}

	public int getFollowed() {
		return followed;
	}

	public void setFollowed(int followed) {
		this.followed = followed;
	}

	public int getLikedgoods() {
		return likedgoods;
	}

	public void setLikedgoods(int likedgoods) {
		this.likedgoods = likedgoods;
	}

	public int getCommentgoods() {
		return commentgoods;
	}

	public void setCommentgoods(int commentgoods) {
		this.commentgoods = commentgoods;
	}
}

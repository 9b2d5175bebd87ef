/*
 * Plain mutable holder of five int counts with getters and setters; each reads 0 until set, and
 * nothing here sums the first four into the fifth.
 */
package com.velbelio.model;

public class MessageNum {
	private int messages;
	private int fans;
	private int comments;
	private int notifica;
	/**
	 * Set on its own like the others, so it only matches the other counts if the caller keeps it
	 * in step.
	 */
	private int amount;

	public int getMessages() {
		return messages;
	}

	public void setMessages(int messages) {
		this.messages = messages;
	}

	public int getFans() {
		return fans;
	}

	public void setFans(int fans) {
		this.fans = fans;
	}

	public int getComments() {
		return comments;
	}

	public void setComments(int comments) {
		this.comments = comments;
	}

	public int getNotifica() {
		return notifica;
	}

	public void setNotifica(int notifica) {
		this.notifica = notifica;
	}

	public int getAmount() {
		return amount;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}
	
	
}

/*
 * Serializable holder of one content string, which stays null until setContent runs.
 */
package com.velbelio.model;

import java.io.Serializable;

public class ReplyModel implements Serializable {
	private String content;

	public String getContent() { return content; }
	public void setContent(String content) { this.content = content; }
}

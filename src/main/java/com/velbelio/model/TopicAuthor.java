/*
 * Holds one topic author. author_id and author_name map from snake_case keys, note and thumb bind
 * by their own names, and callers read the public fields directly because there are no getters.
 */
package com.velbelio.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class TopicAuthor implements Serializable {
	@JSONField(name = "author_id")
	public String authorId;
	@JSONField(name = "author_name")
	public String authorName;
	public String note;
	public String thumb;

	public void setAuthorId(String authorId) {
		this.authorId = authorId;
	}

	public void setAuthorName(String authorName) {
		this.authorName = authorName;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

}

/*
 * Describes one topic item parsed by fastjson. The annotated fields take snake_case keys, while
 * addtime, taid, date and topicDate bind to keys spelled like the field names. The fields are
 * public and there are setters but no getters, so readers use the fields directly. date and
 * topicDate have no setters, but as public fields they can still be filled by fastjson or set by
 * other code.
 */
package com.velbelio.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.Date;

public class Topic implements Serializable {
	/**
	 * Fixing the version id means Java serialization of this class does not depend on an id
	 * computed from its members, which would change whenever the members change.
	 */
	private static final long serialVersionUID = 1L;
	@JSONField(name = "topic_name")
	public String topicName;
	@JSONField(name = "cat_id")
	public String catId;
	@JSONField(name = "author_id")
	public String authorId;
	@JSONField(name = "topic_url")
	public String topicUrl;
	@JSONField(name = "access_url")
	public String accessUrl;
	@JSONField(name = "cover_img")
	public String coverImg;
	@JSONField(name = "cover_img_new")
	public String coverImgNew;
	@JSONField(name = "hit_number")
	public int hitNumber;
	/**
	 * addtime is a java.util.Date, so its JSON value must be in a form fastjson's date parsing
	 * accepts, such as a millisecond timestamp.
	 */
	public Date addtime;
	@JSONField(name = "nav_title")
	public String navTitle;
	@JSONField(name = "author_name")
	public String authorName;
	@JSONField(name = "cat_name")
	public String catName;
	public String taid;

	public String date;
	public TopicDate topicDate;

	public void setTopicName(String topicName) {
		this.topicName = topicName;
	}

	public void setCatId(String catId) {
		this.catId = catId;
	}

	public void setAuthorId(String authorId) {
		this.authorId = authorId;
	}

	public void setTopicUrl(String topicUrl) {
		this.topicUrl = topicUrl;
	}

	public void setAccessUrl(String accessUrl) {
		this.accessUrl = accessUrl;
	}

	public void setCoverImg(String coverImg) {
		this.coverImg = coverImg;
	}

	public void setCoverImgNew(String coverImgNew) {
		this.coverImgNew = coverImgNew;
	}

	public void setHitNumber(int hitNumber) {
		this.hitNumber = hitNumber;
	}

	public void setAddtime(Date addtime) {
		this.addtime = addtime;
	}

	public void setNavTitle(String navTitle) {
		this.navTitle = navTitle;
	}

	public void setAuthorName(String authorName) {
		this.authorName = authorName;
	}

	public void setCatName(String catName) {
		this.catName = catName;
	}

}

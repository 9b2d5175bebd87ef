package com.velbelio.model;

import com.a.a.a.b_2;

import java.io.Serializable;
import java.util.Date;

/**
 * Article entry. Fields are public with setters only, so reads go to the fields directly.
 */
public class Topic implements Serializable {
	/**
	 * A fixed serialVersionUID keeps stored instances readable after compatible changes. The other
	 * models here do not declare one.
	 */
	private static final long serialVersionUID = 1L;
	@b_2(b = "topic_name")
	public String topicName;
	@b_2(b = "cat_id")
	public String catId;
	@b_2(b = "author_id")
	public String authorId;
	@b_2(b = "topic_url")
	public String topicUrl;
	@b_2(b = "access_url")
	public String accessUrl;
	@b_2(b = "cover_img")
	public String coverImg;
	@b_2(b = "cover_img_new")
	public String coverImgNew;
	/**
	 * An int, so it reads 0 when absent.
	 */
	@b_2(b = "hit_number")
	public int hitNumber;
	/**
	 * A Date, while date below is a String. The two are kept separately.
	 */
	public Date addtime;
	@b_2(b = "nav_title")
	public String navTitle;
	@b_2(b = "author_name")
	public String authorName;
	@b_2(b = "cat_name")
	public String catName;
	/**
	 * taid, date and topicDate carry no annotation and no setter. They are set only by direct
	 * field access.
	 */
	public String taid;

	public String date;
	/**
	 * TopicDate pairs a date String with an index.
	 */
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

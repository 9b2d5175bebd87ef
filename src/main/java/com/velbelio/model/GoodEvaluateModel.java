/*
 * Holds one evaluation: the reviewer's image and name, a score string, tags, text, image entries,
 * and video both as a string and as a Video object. Fields are set directly with no checks.
 */
package com.velbelio.model;

import java.io.Serializable;
import java.util.List;

public class GoodEvaluateModel implements Serializable {
	private UserImage headImg;
	private String userName;
	/**
	 * goodsScore is a String, so it must be parsed before numeric comparison; compared as text,
	 * "10" sorts before "9".
	 */
	private String goodsScore;
	private List<String> tags;
	private String content;
	private List<EvaluateImage> imgs;
	/**
	 * video and videoItem are independent, and setting one leaves the other unchanged.
	 */
	private String video;
	private Video videoItem;

	public UserImage getHeadImg() { return headImg; }
	public void setHeadImg(UserImage headImg) { this.headImg = headImg; }
	public String getUserName() { return userName; }
	public void setUserName(String userName) { this.userName = userName; }
	public String getGoodsScore() { return goodsScore; }
	public void setGoodsScore(String goodsScore) { this.goodsScore = goodsScore; }
	public List<String> getTags() { return tags; }
	public void setTags(List<String> tags) { this.tags = tags; }
	public String getContent() { return content; }
	public void setContent(String content) { this.content = content; }
	public List<EvaluateImage> getImgs() { return imgs; }
	public void setImgs(List<EvaluateImage> imgs) { this.imgs = imgs; }
	public String getVideo() { return video; }
	public void setVideo(String video) { this.video = video; }
	public Video getVideoItem() { return videoItem; }
	public void setVideoItem(Video videoItem) { this.videoItem = videoItem; }
}

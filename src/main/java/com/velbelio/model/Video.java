/*
 * Serializable pair of strings, a video url and its cover image url, both null until set.
 */
package com.velbelio.model;

import java.io.Serializable;

public class Video implements Serializable {
	private String videoUrl;
	private String coverImg;

	public String getVideoUrl() { return videoUrl; }
	public void setVideoUrl(String videoUrl) { this.videoUrl = videoUrl; }
	public String getCoverImg() { return coverImg; }
	public void setCoverImg(String coverImg) { this.coverImg = coverImg; }
}

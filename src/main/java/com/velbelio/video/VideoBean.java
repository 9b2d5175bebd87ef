package com.velbelio.video;

public class VideoBean {
	public String url;
	public String thumbUrl;
	// Never set: a view finds that its video's player is gone through
	// VideoPlayerManager.isCurrentVideo, and syncPlayerState then resets the view.
	public boolean released;

	public VideoBean() {
	}

	public VideoBean(String url, String thumbUrl) {
		this.url = url;
		this.thumbUrl = thumbUrl;
	}

	public boolean isReleased() {
		return released;
	}
}

/*
 * A video to play, given by its url and thumbnail url. The no-argument constructor leaves both
 * null and released false.
 */
package com.velbelio.video;

public class VideoBean {
	public String url;
	public String thumbUrl;
	// Set by the player manager once the media player of this video has been released.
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

/*
 * Holds one activity's text, its start and end time strings, and an image string. Because the
 * times are plain strings, ordering them or checking whether the activity is current needs parsing
 * in a format this class does not define.
 */
package com.velbelio.model;

import java.io.Serializable;

public class NowActivity implements Serializable {
	private String content;
	private String startTime;
	private String endTime;
	private String activityMediumImg;

	public String getContent() { return content; }
	public void setContent(String content) { this.content = content; }
	public String getStartTime() { return startTime; }
	public void setStartTime(String startTime) { this.startTime = startTime; }
	public String getEndTime() { return endTime; }
	public void setEndTime(String endTime) { this.endTime = endTime; }
	public String getActivityMediumImg() { return activityMediumImg; }
	public void setActivityMediumImg(String activityMediumImg) { this.activityMediumImg = activityMediumImg; }
}

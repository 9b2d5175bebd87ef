/*
 * Holds one gift reminder: its text, gift time, loop flag, add time and the SMS and in-app
 * reminder times, all read from JSON. Two more fields, year and isShowYear, carry no mapping and
 * are set by the caller, which can mark an item to show its year.
 */
package com.velbelio.model;

import com.lib.json.annotation.JsonField;

import java.io.Serializable;

/**
 * Serializable, so it can be stored or passed along as a whole; it declares no serialVersionUID.
 */
public class GiftRemind implements Serializable {
    private int id;
    private String contents;
    @JsonField("gift_time")
    private String giftTime;
    /**
     * The loop flag stays a String, so callers compare string values rather than booleans.
     */
    @JsonField("is_loop")
    private String isLoop;
    @JsonField("add_time")
    private String addTime;
    /**
     * Both reminder times are Strings in the format the server sends; nothing here parses them.
     */
    @JsonField("sms_remind_time")
    private String smsRemindTime;
    @JsonField("app_remind_time")
    private String appRemindTime;
    private String year;
    /**
     * Starts false and has no JSON mapping; its accessors are isShowYear and setShowYear, so
     * bean-style tools see a property named showYear.
     */
    private boolean isShowYear = false;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getContents() {
        return contents;
    }

    public void setContents(String contents) {
        this.contents = contents;
    }

    public String getGiftTime() {
        return giftTime;
    }

    public void setGiftTime(String giftTime) {
        this.giftTime = giftTime;
    }

    public String getIsLoop() {
        return isLoop;
    }

    public void setIsLoop(String isLoop) {
        this.isLoop = isLoop;
    }

    public String getAddTime() {
        return addTime;
    }

    public void setAddTime(String addTime) {
        this.addTime = addTime;
    }

    public String getSmsRemindTime() {
        return smsRemindTime;
    }

    public void setSmsRemindTime(String smsRemindTime) {
        this.smsRemindTime = smsRemindTime;
    }

    public String getAppRemindTime() {
        return appRemindTime;
    }

    public void setAppRemindTime(String appRemindTime) {
        this.appRemindTime = appRemindTime;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public boolean isShowYear() {
        return isShowYear;
    }

    public void setShowYear(boolean showYear) {
        isShowYear = showYear;
    }
}

/*
 * Holds one chat message between two users: sender and receiver ids, content, read flag, type,
 * parent id, times, and each side's image, name and flag. Ids and flags are ints, except the two
 * daren flags, which are Strings.
 */
package com.velbelio.model;

import com.lib.json.annotation.JsonField;

/**
 * Not Serializable, so it cannot be passed along as a Serializable extra as it stands.
 */
public class MessageChat {
    /**
     * sendUid and toUid identify the two sides; which one is the current user must be worked out
     * by the caller.
     */
    @JsonField("send_uid")
    private int sendUid;
    @JsonField("to_uid")
    private int toUid;
    private String content;
    /**
     * An int read flag that stays 0 when the key is absent, so a missing value looks the same as
     * 0.
     */
    @JsonField("is_read")
    private int isRead;
    @JsonField("add_time")
    private String addTime;
    @JsonField("update_time")
    private String updateTime;
    /**
     * type has no mapping and is left as a raw int; its meanings are not defined here.
     */
    private int type;
    /**
     * parentId defaults to 0 when absent, so 0 cannot be told apart from no parent.
     */
    @JsonField("parent_id")
    private int parentId;
    private int ulid;

    public int getUlid() {
        return ulid;
    }

    public void setUlid(int ulid) {
        this.ulid = ulid;
    }

    public int getParentId() {
        return parentId;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public int getSendUid() {
        return sendUid;
    }

    public void setSendUid(int sendUid) {
        this.sendUid = sendUid;
    }

    public int getToUid() {
        return toUid;
    }

    public void setToUid(int toUid) {
        this.toUid = toUid;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    public String getAddTime() {
        return addTime;
    }

    public void setAddTime(String addTime) {
        this.addTime = addTime;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * These profile fields are declared after the accessors above; each side's image, name and
     * flag comes from its own key.
     */
    @JsonField("to_user_image")
    private String toUserImage;

    @JsonField("to_user_name")
    private String toUserName;

    /**
     * Kept as a String, unlike isRead, so it is compared as text.
     */
    @JsonField("to_is_daren")
    private String toIsDaren;

    @JsonField("send_user_image")
    private String sendUserImage;

    @JsonField("send_user_name")
    private String sendUserName;

    @JsonField("send_is_daren")
    private String sendIsDaren;

    public String getToUserImage() {
        return toUserImage;
    }

    public void setToUserImage(String toUserImage) {
        this.toUserImage = toUserImage;
    }

    public String getToUserName() {
        return toUserName;
    }

    public void setToUserName(String toUserName) {
        this.toUserName = toUserName;
    }

    public String getToIsDaren() {
        return toIsDaren;
    }

    public void setToIsDaren(String toIsDaren) {
        this.toIsDaren = toIsDaren;
    }

    public String getSendUserImage() {
        return sendUserImage;
    }

    public void setSendUserImage(String sendUserImage) {
        this.sendUserImage = sendUserImage;
    }

    public String getSendUserName() {
        return sendUserName;
    }

    public void setSendUserName(String sendUserName) {
        this.sendUserName = sendUserName;
    }

    public String getSendIsDaren() {
        return sendIsDaren;
    }

    public void setSendIsDaren(String sendIsDaren) {
        this.sendIsDaren = sendIsDaren;
    }
}

/*
 * Holds the data for a goods review form: average score, reviewer avatar and name, goods image,
 * the goods and logistics scores, the available tag groups and the checked tags, the text, images
 * and video. Scores stay as Strings, and the video appears both as a String and as a parsed Video
 * object.
 */
package com.velbelio.model;

import com.lib.json.annotation.JsonField;

import java.io.Serializable;
import java.util.List;

public class GoodEvaluateTagsModel implements Serializable {
    /**
     * Pins the serialized form for this Serializable model.
     */
    private static final long serialVersionUID = 1L;

    @JsonField("avg_score")
    private String avgScore;
    /**
     * Mapped from headimg into a UserImage object rather than a plain URL String.
     */
    @JsonField("headimg")
    private UserImage headImg;
    @JsonField("username")
    private String userName;
    @JsonField("goods_img")
    private String goodsImg;
    @JsonField("goods_score")
    private String goodsScore;
    @JsonField("logistics_score")
    private String logisticsScore;
    /**
     * A list of tag groups, each an inner list of tag strings; for example
     * [["fast","neat"],["cheap"]] gives two groups.
     */
    @JsonField("tags")
    private List<List<String>> tags;
    private String content;
    private List<EvaluateImage> imgs;

    /**
     * Kept separate from videoItem; neither is derived from the other, so setting one leaves the
     * other unchanged.
     */
    private String video;

    /**
     * A flat list of selected tag strings, apart from the grouped tags.
     */
    @JsonField("checked_tags")
    private List<String> checkedTags;


    public List<String> getCheckedTags() {
        return checkedTags;
    }

    public void setCheckedTags(List<String> checkedTags) {
        this.checkedTags = checkedTags;
    }

    public Video getVideoItem() {
        return videoItem;
    }

    public void setVideoItem(Video videoItem) {
        this.videoItem = videoItem;
    }

    /**
     * Declared after its accessors and not annotated; being a Video, it must be Serializable for
     * this class to serialize.
     */
    private Video videoItem;

    public String getVideo() {
        return video;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public String getAvgScore() {
        return avgScore;
    }

    public void setAvgScore(String avgScore) {
        this.avgScore = avgScore;
    }

    public UserImage getHeadImg() {
        return headImg;
    }

    public void setHeadImg(UserImage headImg) {
        this.headImg = headImg;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getGoodsImg() {
        return goodsImg;
    }

    public void setGoodsImg(String goodsImg) {
        this.goodsImg = goodsImg;
    }

    public String getGoodsScore() {
        return goodsScore;
    }

    public void setGoodsScore(String goodsScore) {
        this.goodsScore = goodsScore;
    }

    public String getLogisticsScore() {
        return logisticsScore;
    }

    public void setLogisticsScore(String logisticsScore) {
        this.logisticsScore = logisticsScore;
    }

    public List<List<String>> getTags() {
        return tags;
    }

    public void setTags(List<List<String>> tags) {
        this.tags = tags;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public List<EvaluateImage> getImgs() {
        return imgs;
    }

    public void setImgs(List<EvaluateImage> imgs) {
        this.imgs = imgs;
    }
}

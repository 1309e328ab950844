package com.kd8341.microshipping.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 首页视频/图片帖子信息。
 * Serializable, so it can be passed in an Intent or Bundle ("info", "VideoInfo", "mVideoInfo").
 * The lists parse it by hand from the JSON array; check-operate parses it with Gson (keys
 * "collect" and "concern").
 */
public class HomeVideoListInfo implements Serializable {
    /**
     * type decides which content applies: filePath for videos (1), images for picture posts (2).
     */
    public int type; //1 视频，2 图片
    public int verify_code; //3 为认证用户
    public String hxid; //环信账号
    public String hxpwd; //环信密码
    public String nickName;
    public int gender; //0 女
    public String background;
    public String userPost;
    public String qaPrice;
    public String courierId;
    /**
     * Height divided by width. For example, a 1080 wide by 1920 high image gives about 1.78, so
     * view height = width × proportion.
     */
    public float proportion; //图片高宽比
    /**
     * Never null: several parsers leave it unset, and readers call size() and add(0, ...).
     */
    public ArrayList<String> images = new ArrayList<String>(); //图片帖子的图片地址
    public String summary; //个人简介
    public String fileImg; //封面图
    public String content; //帖子内容

    /**
     * Gson fills these by field name, so renaming collect or concern breaks the check-operate
     * parse.
     */
    private int id;
    private String name;
    private String head;
    private int userId;
    /**
     * Width and height arrive as strings, so parse them before computing a ratio and expect empty
     * or non-numeric values.
     */
    private String imgWidth;
    private String imgHeight;
    private String filePath; //视频地址
    /**
     * Carries a count in lists but a "1" flag from check-operate, so know which source filled it
     * before reading it.
     */
    private String collect; //收藏数，check-operate 中 "1" 表示已收藏
    private String concern; //"1" 表示已关注
    private String playTimes;
    private String createTime;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHead() {
        return head;
    }

    public void setHead(String head) {
        this.head = head;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getImgWidth() {
        return imgWidth;
    }

    public void setImgWidth(String imgWidth) {
        this.imgWidth = imgWidth;
    }

    public String getImgHeight() {
        return imgHeight;
    }

    public void setImgHeight(String imgHeight) {
        this.imgHeight = imgHeight;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getCollect() {
        return collect;
    }

    public void setCollect(String collect) {
        this.collect = collect;
    }

    public String getConcern() {
        return concern;
    }

    public void setConcern(String concern) {
        this.concern = concern;
    }

    public String getPlayTimes() {
        return playTimes;
    }

    public void setPlayTimes(String playTimes) {
        this.playTimes = playTimes;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getFileImg() {
        return fileImg;
    }

    public void setFileImg(String fileImg) {
        this.fileImg = fileImg;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}

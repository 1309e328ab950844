/*
 * Serializable video post record holding author profile fields, video and cover paths, and image
 * size as strings. The id, userId and gender are ints, and proportion is a float.
 */
package com.kd8341.microshipping.model;

import java.io.Serializable;

public class VideoInfo implements Serializable {
    public String background;
    public String collect;
    public String concern;
    public String courierId;
    public String createTime;
    public String fileImg;
    public String filePath;
    public int id;
    public String imgHeight;
    public String imgWidth;
    public int userId;
    public String playTimes;
    public String userPost;
    public int gender;
    public String summary;
    public String head;
    public String name;
    public String nickName;
    public String qaPrice;
    public float proportion;
    public String videoUrl;
    public String imageUrl;
}

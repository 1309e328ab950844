/*
 * Mutable holder of two int ids and a content string. They are set by the constructor and read or
 * changed through getters and setters; the constructor stores its arguments as given, null content
 * included.
 */
package com.kd8341.microshipping.model;

public class PersonInfo {
    private int bigImageId;
    private int ivUserAvater;
    private String content;

    public PersonInfo(int bigImageId, int ivUserAvater, String content) {
        this.bigImageId = bigImageId;
        this.ivUserAvater = ivUserAvater;
        this.content = content;
    }

    public int getBigImageId() {
        return bigImageId;
    }

    public void setBigImageId(int bigImageId) {
        this.bigImageId = bigImageId;
    }

    public int getIvUserAvater() {
        return ivUserAvater;
    }

    public void setIvUserAvater(int ivUserAvater) {
        this.ivUserAvater = ivUserAvater;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}

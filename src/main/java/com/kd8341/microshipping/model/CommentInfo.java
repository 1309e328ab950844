/*
 * Holds one comment as mutable fields with plain getters and setters. No setter checks or converts
 * its value, so nulls and still-encoded text reach readers unchanged.
 */
package com.kd8341.microshipping.model;

/**
 * 评论信息：评论者头像、名字，评论内容（URL 编码）和时间。
 */
public class CommentInfo {
    private int id;
    private String head;
    private String name;
    private String content;
    private String createTime;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getHead() {
        return head;
    }

    public void setHead(String head) {
        this.head = head;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }
}

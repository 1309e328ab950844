package com.kd8341.microshipping.model;

/**
 * 邀请分享信息（user/share-url），字段与 Redbag 的分享部分相同。
 */
public class Invite {
    public String shareText; //分享内容
    /**
     * HTML text, so it must be rendered as HTML rather than shown as plain text.
     */
    public String desc; //奖励规则说明html
    public String regUrl; //注册链接
}

package com.kd8341.microshipping.model;

/**
 * award is in cents, so 150 means 1.50.
 */
public class Redbag extends Obj {
    public int award; //红包金额，单位：分
    public String shareText; //分享内容
    public String desc; //奖励规则说明html
    public String regUrl; //注册链接
}

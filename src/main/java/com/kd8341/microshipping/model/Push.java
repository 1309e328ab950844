package com.kd8341.microshipping.model;

//通知设置
public class Push {
    public boolean message; //推送消息通知
    public boolean announcement;//接收公告通知
    /**
     * near_order is a string code: "0" none, "1" all, "2" only around the station.
     */
    public String near_order;//附近工单通知。0：不接受通知；1：接受全部通知；2：仅接受驿站所在地通知
}

/*
 * Serializable delivery order holding ids and times, delivery and shipper contacts with
 * coordinates, item details, the assigned Courier, status, evaluation and price fields.
 * Coordinates, prices, length and weight are strings, so callers must parse them before doing
 * arithmetic.
 */
package com.kd8341.microshipping.model;

import java.io.Serializable;

public class Order implements Serializable {
    public String id;
    public String sn;
    public String createTime;
    public String userId;
    public String deliveryPhone;
    public String deliveryName;
    public String deliveryAddress;
    public String deliveryLat;
    public String deliveryLon;
    public String shipperPhone;
    public String shipperName;
    public String shipperAddress;
    public String shipperLat;
    public String shipperLon;
    public String itemTypeName;
    public String itemType;
    public String itemPrice;
    public String length;
    public String weight;
    /**
     * Courier must stay Serializable, or serializing an Order that has a courier fails.
     */
    public Courier courier;
    public String status;
    public String statusName;
    public String bookTime;
    public int evaluate;
    public int score;
    public String note;
    public float distance;
    public String price;//可能是悬赏金金额，也可能是实际费用
    public String name;//订单名称或者物品名称（美食或生活服务类订单用）
    public boolean isAftersale;//是否申请售后
    public String file;//平台发布悬赏订单时，取货码
    public String orderType;//对应订单类型ID，判断服务订单和悬赏订单
    public String orderTypeName;
}

/*
 * Public id and name fields for one item type.
 */
package com.kd8341.microshipping.model;

/**
 * 物品类型（orders/item-types）。
 */
public class SendType {
    public String id;
    public String name;
}

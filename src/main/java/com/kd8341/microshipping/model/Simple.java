/*
 * Extends Obj with a count, an avatar, and an integer distance and price.
 */
package com.kd8341.microshipping.model;

public class Simple extends Obj {
    public int count;
    public String avatar;
    public int distance;
    public int price;
}

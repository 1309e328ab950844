/*
 * Courier profile held inside Order; it must stay Serializable for an Order to serialize. Counts
 * are kept as text and reachDistance is a float.
 */
package com.kd8341.microshipping.model;

import java.io.Serializable;

public class Courier implements Serializable {
    public String ups;
    public String downs;
    public String name;
    public String phone;
    public String image;
    public String ordersCount;
    public float reachDistance;
}

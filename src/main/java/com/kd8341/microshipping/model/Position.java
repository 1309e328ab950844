/*
 * Serializable location with city and address parts as text, longitude and latitude as doubles,
 * and a long time value.
 */
package com.kd8341.microshipping.model;

import java.io.Serializable;

public class Position implements Serializable {
    public String city;
    public String province;
    public double lon;
    public double lat;
    public long time;
    public String district;//区县
    public String street;//乡镇
    public String streetNumber;//门牌号
    public String address;
}

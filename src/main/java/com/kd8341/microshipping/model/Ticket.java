/*
 * Serializable ticket record whose id, name, value fields and dates are text, plus an int used
 * state.
 */
package com.kd8341.microshipping.model;

import java.io.Serializable;

public class Ticket  implements Serializable {
    public String id;
    public String name;
    public String minValue;
    public String value;
    public String endTime;
    public String date;
    public int used;//0-未使用，1-已使用，2-已过期
}

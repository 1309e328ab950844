/*
 * Two reward amounts, both kept as text.
 */
package com.kd8341.microshipping.model;

public class ShareMoney {
    public String userMoney;//发单奖励
    public String courierMoney;//接单奖励
}

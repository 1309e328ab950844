/*
 * One reward entry holding the sender name, the amount as text and an award type code.
 */
package com.kd8341.microshipping.model;

public class Reward {
    public String sendName;
    public String award;
    public String awardType;//推广奖励类型：0-基本奖励；1-放弃奖励；2-收货奖励；3-晒单奖励
}

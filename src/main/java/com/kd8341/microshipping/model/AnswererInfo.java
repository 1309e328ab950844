/*
 * Profile and pricing of someone who answers questions; the prices are kept as text.
 */
package com.kd8341.microshipping.model;

public class AnswererInfo {
    public String uesrId;
    public String qaPrice;
    public String summary;
    public String userPost; // 职位
    public int concern; //被关注数
    public String jobPrice; //工种报价
}

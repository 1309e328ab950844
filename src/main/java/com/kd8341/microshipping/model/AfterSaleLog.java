/*
 * One log entry of an after-sale record, tied to it by aftersaleId.
 */
package com.kd8341.microshipping.model;

public class AfterSaleLog {
    public String id;
    public String aftersaleId;
    public String content;
    public String createTime;
}

/*
 * Base record carrying a code, a message and a data string; AfterSale, Redbag, Simple and User
 * extend it.
 */
package com.kd8341.microshipping.model;

public class Obj {
    public int code;
    public String msg;
    public String data;//JSON字符串，用另一个实体类解析
}

/*
 * A plain message record with title, content and creation time as text.
 */
package com.kd8341.microshipping.model;

public class Msg {
    public String title;
    public String content;
    public String createTime;
}

/*
 * User profile extending Obj: identity, contact, avatar, access token, an int order count, text
 * concern and collect counts, and a float balance.
 */
package com.kd8341.microshipping.model;

public class User extends Obj {
    public String id;
    public String nickname;
    public String realName;
    public String username;
    public String phone;
    public String birthday;
    public String gender;
    public String avatar;
    public String accessToken;
    public int ordersCount;
    public String concern;
    public String collect;
    public float balance;
}

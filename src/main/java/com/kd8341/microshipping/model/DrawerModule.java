/*
 * One drawer entry made of a class id, an image URL and a text label.
 */
package com.kd8341.microshipping.model;

public class DrawerModule {
    public int classId;
    public String drawerImageUrl;
    public String drawerText;

}

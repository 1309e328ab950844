/*
 * One image bucket: its display name, cover image path and image count, shown as one album row.
 */
package com.kd8341.microshipping.widget.img;

public class Album {
    public String name;
    public String firstImgPath;//第一张简略图地址
    public int count;

    public Album(String name, String path, int count) {
        this.name = name;
        this.firstImgPath = path;
        this.count = count;
    }
}

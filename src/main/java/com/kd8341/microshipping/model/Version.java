/*
 * Update check result: a forced flag, two int codes, and the newest version's name, notes and
 * download URL.
 */
package com.kd8341.microshipping.model;

public class Version {
    public boolean forced;//是否强制更新
    public int retcode;
    public int code;
    public String content;//最新版内容
    public String msg;
    public String version;//最新版名字
    public String url;//最新版下载链接
}

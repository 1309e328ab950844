/*
 * A plain mutable record of a video's id, title, duration, path and size.
 */
package com.kd8341.microshipping.im.domain;

public class VideoEntity {
	public int ID;
	public String title;
	public int duration;
	public String filePath;
	public int size;
}

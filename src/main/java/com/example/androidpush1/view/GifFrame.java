/*
 * Holds one frame's bitmap and display time, plus a link to the next frame, so frames can form a
 * singly linked chain.
 */
package com.example.androidpush1.view;

import android.graphics.Bitmap;

public class GifFrame {//播放帧结构
	public GifFrame(Bitmap im,int del){
		image = im;
		delay = del;
		nextFrame = null;
	}
	public Bitmap image;//帧图片
	public int delay;//帧持续时间
	public GifFrame nextFrame;
}

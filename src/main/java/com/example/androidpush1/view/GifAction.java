/*
 * Callback interface with one method taking a success flag and a frame index.
 */
package com.example.androidpush1.view;

public interface GifAction{
	public void parseOk(boolean paserMark,int frameIndex);
}

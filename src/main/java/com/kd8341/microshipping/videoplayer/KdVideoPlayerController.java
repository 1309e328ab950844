/*
 * Overlay for the NiceVideoPlayer with two child views: a cover image that fills the frame and a
 * white title pinned to the top. Setters update each one, and the cover is loaded through
 * ImageLoaderUtils.
 */
package com.kd8341.microshipping.videoplayer;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.kd8341.microshipping.util.ImageLoaderUtils;
import com.xiao.nicevideoplayer.NiceVideoPlayerController;

/**
 * 短视频播放器的控制层：封面图和标题。
 */
public class KdVideoPlayerController extends NiceVideoPlayerController {

    private ImageView mImage;
    private TextView mTitle;

    public KdVideoPlayerController(Context context) {
        super(context);
        mImage = new ImageView(context);
        mImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The cover is added first, so it sits under the title in the frame's drawing order.
        addView(mImage, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        mTitle = new TextView(context);
        mTitle.setTextColor(Color.WHITE);
        // Added after the image, so it draws on top of it along the top edge.
        addView(mTitle, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP));
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    /**
     * 封面图地址
     */
    public void setImage(String url) {
        // Goes through the shared loader, so the cover is cached and shows the default placeholder
        // while it loads or if it fails.
        ImageLoaderUtils.displayImage(url, mImage);
    }
}

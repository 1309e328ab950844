/*
 * Intent aimed at PhotoPreviewActivity. Its setters store values under the extras keys that the
 * activity reads.
 */
package com.kd8341.microshipping.photopicker.intent;

import android.content.Context;
import android.content.Intent;

import com.kd8341.microshipping.photopicker.ui.PhotoPreviewActivity;

import java.util.ArrayList;

/**
 * 启动图片预览页面的 Intent，预览页面以 "preview_result" 返回留下的图片
 */
public class PhotoPreviewIntent extends Intent {

    public PhotoPreviewIntent(Context packageContext) {
        super(packageContext, PhotoPreviewActivity.class);
    }

    /**
     * 照片地址
     */
    public void setPhotoPaths(ArrayList<String> paths) {
        // The activity drops "000000" placeholder entries from this list.
        this.putStringArrayListExtra(PhotoPreviewActivity.EXTRA_PHOTOS, paths);
    }

    /**
     * 当前照片的下标
     */
    public void setCurrentItem(int currentItem) {
        // The activity clamps this index into the list's range, so an index past the end shows the
        // last photo.
        this.putExtra(PhotoPreviewActivity.EXTRA_CURRENT_ITEM, currentItem);
    }
}

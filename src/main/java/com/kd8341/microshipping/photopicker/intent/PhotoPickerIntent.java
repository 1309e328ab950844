/*
 * Builds an Intent aimed at PhotoPickerActivity and stores each picker option as an extra under
 * that activity's keys. Each setter writes exactly one extra, so setters can be called in any
 * order, and calling one again replaces its earlier value.
 */
package com.kd8341.microshipping.photopicker.intent;

import android.content.Context;
import android.content.Intent;

import com.kd8341.microshipping.photopicker.ImageConfig;
import com.kd8341.microshipping.photopicker.SelectModel;
import com.kd8341.microshipping.photopicker.ui.PhotoPickerActivity;

import java.util.ArrayList;

/**
 * 启动图片选择页面的 Intent
 */
public class PhotoPickerIntent extends Intent {

    /**
     * 初始化图片选择
     */
    public PhotoPickerIntent(Context packageContext) {
        super(packageContext, PhotoPickerActivity.class);
    }

    /**
     * 是否显示照相机
     *
     * @param showCarema true 允许 false 不允许
     */
    public void setShowCarema(boolean showCarema) {
        this.putExtra(PhotoPickerActivity.EXTRA_SHOW_CAMERA, showCarema);
    }

    /**
     * 可选择的最大数量
     *
     * @param maxTotal 最大数量
     */
    public void setMaxTotal(int maxTotal) {
        this.putExtra(PhotoPickerActivity.EXTRA_SELECT_COUNT, maxTotal);
    }

    /**
     * 选择模式
     *
     * @param model 选择模式，其 toString() 为整数
     */
    public void setSelectModel(SelectModel model) {
        // Integer.parseInt throws NumberFormatException unless the model's toString() is a plain
        // integer, so the mode reaches the activity as an int and not as the SelectModel object.
        this.putExtra(PhotoPickerActivity.EXTRA_SELECT_MODE, Integer.parseInt(model.toString()));
    }

    /**
     * 原始图片数据
     *
     * @param imagePathis 之前已选中的数据
     */
    public void setSelectedPaths(ArrayList<String> imagePathis) {
        this.putStringArrayListExtra(PhotoPickerActivity.EXTRA_DEFAULT_SELECTED_LIST, imagePathis);
    }

    /**
     * 图片配置属性
     *
     * @param config 图片配置
     */
    public void setImageConfig(ImageConfig config) {
        // The key here is the literal "image_config" rather than a PhotoPickerActivity constant,
        // so the reading side must use exactly this string.
        this.putExtra("image_config", config);
    }

}

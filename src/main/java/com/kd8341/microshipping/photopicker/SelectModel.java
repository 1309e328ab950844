/*
 * Each constant's toString gives its number as text: "0" for SINGLE and "1" for MULTI.
 */
package com.kd8341.microshipping.photopicker;

/**
 * 图片选择模式：单选或多选。toString() 返回模式的数字（PhotoPickerIntent 用 Integer.parseInt 读它）
 */
public enum SelectModel {
    SINGLE(0), MULTI(1);

    private final int mode;

    SelectModel(int mode) {
        this.mode = mode;
    }

    @Override
    public String toString() {
        // Returns the number, not the constant's name, so parsing the string gives back the mode.
        return String.valueOf(mode);
    }
}

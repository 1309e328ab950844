package com.kd8341.microshipping.photopicker;

import java.io.Serializable;

/**
 * 图片筛选条件，随 "image_config" 传给图片选择页面（目前没有调用方设置它）
 */
public class ImageConfig implements Serializable {
}

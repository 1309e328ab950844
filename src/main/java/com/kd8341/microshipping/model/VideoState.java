package com.kd8341.microshipping.model;

/**
 * 收藏/关注操作的返回：code 为 "0" 表示成功，data 为 "1" 表示已添加，"-1" 表示已取消。
 * Kept as strings; Gson turns JSON numbers into strings.
 */
public class VideoState {
    /**
     * Both fields are strings, so test success with "0".equals(code).
     */
    private String code;
    private String data;

    public String getCode() {
        return code;
    }

    public String getData() {
        return data;
    }
}

package com.norravo.sdk.model;

/**
 * One mark drawn over a shared screen; marks are deleted by markId.
 */
public class ScreenMarkData {
    public String markId;
    public String userId;
    // 标注内容
    public String data;
}

package com.norravo.sdk.model;

/**
 * Why media playback stopped. value() is what JS sees.
 */
public enum MEDIA_STOP_REASON {
    // 播放完毕
    MEDIA_STOP_FINISHED,
    // 用户停止
    MEDIA_STOP_BY_USER,
    // 文件打开失败
    MEDIA_STOP_FILE_ERR;

    public int value() {
        return ordinal();
    }
}

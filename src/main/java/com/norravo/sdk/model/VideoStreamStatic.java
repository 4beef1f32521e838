package com.norravo.sdk.model;

/**
 * 视频流统计信息 of one video. bps in bits per second.
 */
public class VideoStreamStatic {
    public String userId;
    public short videoID;
    public int fps;
    public int bps;
}

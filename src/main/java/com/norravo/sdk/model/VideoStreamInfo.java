package com.norravo.sdk.model;

/**
 * What a watched video stream currently carries. bps in bits per second.
 */
public class VideoStreamInfo {
    public int width;
    public int height;
    public int fps;
    public int bps;
}

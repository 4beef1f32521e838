package com.norravo.sdk.model;

/**
 * Camera (or media) encoding settings.
 */
public class VideoCfg {
    public Size size = new Size(640, 360);
    public int fps = 15;
    // -1: 由引擎决定码率
    public int maxbps = -1;
    // 画质范围
    public int minQuality = 22;
    public int maxQuality = 36;
}

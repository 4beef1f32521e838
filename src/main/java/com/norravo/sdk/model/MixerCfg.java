package com.norravo.sdk.model;

/**
 * A local mixer's output picture.
 */
public class MixerCfg {
    public int width = 1280;
    public int height = 720;
    public int frameRate = 15;
    // -1: 由引擎决定码率
    public int bitRate = -1;
}

package com.norravo.sdk.model;

/**
 * Screen share encoding settings. qp is a tuning value JS never sees.
 */
public class ScreenShareCfg {
    public int fps = 8;
    // -1: 由引擎决定码率
    public int maxbps = -1;
    public int qp = 22;
}

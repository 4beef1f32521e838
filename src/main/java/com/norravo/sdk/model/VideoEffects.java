package com.norravo.sdk.model;

/**
 * Effects applied to the local camera picture.
 */
public class VideoEffects {
    // 降噪
    public boolean denoise;
    // 镜像
    public boolean mirror;
    // 旋转角度: 0/90/180/270
    public int degree;
}

package com.norravo.sdk.model;

/**
 * Capture settings of one local camera.
 */
public class VideoAttributes {
    public Size size = new Size(640, 360);
    public int fps = 15;
}
